/*
 * Tracks which app is in the foreground through window-state accessibility events and turns each
 * stretch of foreground time into an ALLOW usage record in AppStateStore. The last foreground
 * package and the time it came forward are kept in static fields shared between the event callback
 * and a background monitor thread. A session ends when another app, the home launcher or system UI
 * takes over. The monitor thread pings the current package every three minutes and, once the
 * screen is off, drops the open session and stops. Events are only processed while protection is
 * enabled and a login id is stored.
 */
package com.lorritix.info.app.mobilesafe.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.Logger;

public class AppService extends AccessibilityService {
    /**
     * Start time in milliseconds of the session for lastPackage; it is always written together
     * with lastPackage.
     */
    private static long lastEventTime;
    private static volatile String lastPackage;

    AppPreferences prefs;
    boolean monitoring=false;

    // Every three minutes records the current foreground app while the screen stays on; a
    // thread runs once, so each start of monitoring gets a new one
    class MonitorThread extends Thread {
        @Override
        public void run() {
            setPriority(Thread.MIN_PRIORITY);
            monitoring=true;
            while (monitoring) {
                try {
                    // 180000 ms is three minutes; an interrupted sleep simply carries on to the
                    // screen check.
                    sleep(180000L);
                } catch (Exception localException) {
                }
                if (!AppUtils.isScreenOn(MobileSafeApp.getAppContext())) {
                    // Clearing the package discards the open session without writing a usage
                    // record, so the next event starts a fresh session.
                    lastPackage=null;
                    monitoring=false;
                    break;
                }
                else
                {
                    String pkg=lastPackage;
                    // Each ping passes the session's start time, not the current time.
                    if(!TextUtils.isEmpty(pkg))
                        AppStateStore.recordPing(pkg, lastEventTime);
                }
            }
        }
    };

    @Override
    public void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        // The 100 ms timeout limits how often events of the same type are delivered.
        info.notificationTimeout=100;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        setServiceInfo(info);
        // prefs is first set here, and onAccessibilityEvent reads it for every event.
        prefs=AppPreferences.getInstance(getApplicationContext());
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
                if(!prefs.isSafeEnabled())
                    return;

            if (TextUtils.isEmpty(prefs.getLoginId()))
                return;

            // Events without a package, and those from the app's own PasswordActivity, are
            // ignored, so that screen never opens or ends a session.
            if (event.getPackageName() == null ||
                    (event.getClassName() != null
                            && event.getClassName().equals("com.lorritix.info.app.mobilesafe.activity.PasswordActivity")))
                return;

            try
            {
                if(!monitoring)
                {
                    // Set before start so that events arriving before the thread runs do not start
                    // a second thread.
                    monitoring=true;
                    new MonitorThread().start();
                }
            }
            catch (Exception e)
            {

            }

                String pkg = event.getPackageName().toString();

                // System UI events while the screen is on are ignored so the current session keeps
                // running; with the screen off they fall through and end the session below.
                if (pkg.contains("com.android.systemui") && AppUtils.isScreenOn(MobileSafeApp.getAppContext()))
                    return;

                if (TextUtils.isEmpty(pkg))
                    return;

                long currentTime = System.currentTimeMillis();
                AppStateStore.recordPackage(pkg);
                // Read once: the monitor thread clears it when the screen goes off
                String previous = lastPackage;

                // Example: if app A came forward at t=1000 and home appears at t=61000, A gets a
                // usage record from 1000 to 61000 and no session stays open until the next app.
                if (pkg.contains("com.android.systemui") || InstalledApps.getHomePackageName().equals(pkg)) {
                    if (previous != null) {
                        AppStateStore.recordUsage(previous, lastEventTime, currentTime, UsageRecord.Action.ALLOW);
                        lastPackage = null;
                    }
                    return;
                }

                if (previous == null) {
                    lastPackage = pkg;
                    lastEventTime = currentTime;
                    return;
                }

                // A repeat event from the same package changes nothing, so the session keeps its
                // original start time.
                if (!previous.equals(pkg)) {
                    AppStateStore.recordUsage(previous, lastEventTime, currentTime, UsageRecord.Action.ALLOW);
                    lastPackage = pkg;
                    lastEventTime = currentTime;
                }

        } catch (Exception ex) {
            // A failure on one event is logged and reported as appservice_error, and the service
            // keeps handling later events.
            Logger.log(ex.getLocalizedMessage());
            AnalyticsTracker.getInstance().logError("appservice_error");
        }
    }

    @Override
    public void onInterrupt() {
    }
}
