/*
 * Handles account state on the device. syncAndFinish logs the user out: it reads the stored login
 * id, resets the stored settings and local usage data, cancels notifications, sends the id through
 * PackageServiceTask and then returns to the login screen. saveConfig stores the identity fields
 * that a login produces. getSerial exposes the device serial from Build.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.os.Build;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.task.PackageServiceTask;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;

public class SyncHelper {

    public static String getSerial() {
        return Build.SERIAL;
    }


    public static void syncAndFinish(final BaseActivity activity) {

        // The login id must be read before the reset below, because setLoginId(null) clears it.
        final String logoutEndPoint = AppPreferences.getInstance().getLoginId();

        AppPreferences prefs = AppPreferences.getInstance(MobileSafeApp.getAppContext());
        prefs.setLogged(false);
        prefs.setLoginId(null);
        prefs.setLoggedUsername(null);
        prefs.setPassword(null);
        // The reset does more than null fields: safe mode, rules and summary are switched back on,
        // and setup is marked as not done.
        prefs.setSafeEnabled(true);
        prefs.setOneAppMode(null);
        prefs.setEmemptAvailable(null);
        prefs.setLastMaintenance(null);
        prefs.setSetupCompleted(false);
        prefs.setRulesEnabled(true);
        prefs.setSummaryEnabled(true);
        prefs.clearNotificationEmail();
        prefs.resetEmailNotif();
        prefs.setLoggedUsernameLast(null);
        prefs.setLoggedUserEmail(null);
        prefs.clearDbInit();

        //Cleanup
        UsageDatabase.getInstance().getHelper();
        UsageDatabase.getInstance().resetUsageCache();
        UsageDatabase.getInstance().clearData();

        NotificationHelper.cancelAllNotifications();

        // The logout request runs while the local state is already cleared. Success and error lead
        // to the same result: the login screen opens and the calling activity finishes, so a
        // failed request does not keep the user signed in on the device.
        AccountSession.subscribe(activity,
                AccountSession.observe(new PackageServiceTask(logoutEndPoint).execute(), activity),
                new ResultCallback<ApiResponse>() {
            @Override public void onSuccess(ApiResponse apiResponse) {
                AppUtils.openLoginScreen(activity);
                activity.finish();
            }

            @Override public void onError(Throwable throwable) {
                AppUtils.openLoginScreen(activity);
                activity.finish();
            }
        });

    }

    /**
     * Only the four identity fields are written here; the logged flag and the other settings are
     * left as they are.
     */
    public static void saveConfig(String loginId, String givenName, String familyName, String accountEmail) {
        AppPreferences prefs = AppPreferences.getInstance(MobileSafeApp.getAppContext());
        prefs.setLoggedUsername(givenName);
        prefs.setLoginId(loginId);
        prefs.setLoggedUsernameLast(familyName);
        prefs.setLoggedUserEmail(accountEmail);
    }
}
