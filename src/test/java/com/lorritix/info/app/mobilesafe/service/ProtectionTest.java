package com.lorritix.info.app.mobilesafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;

import com.lorritix.info.app.mobilesafe.AppTestCase;
import com.lorritix.info.app.mobilesafe.activity.BlockerActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;

/** The engine AppService drives: what it blocks, and that its usage checks keep running. */
public class ProtectionTest extends AppTestCase {

    private AppService connect() {
        AppService service = Robolectric.setupService(AppService.class);
        service.onServiceConnected();
        return service;
    }

    private static void event(AppService service, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appsInstalledSinceTheListsLoadedAreManaged() {
        signIn();
        AppService service = connect();
        installApp("com.example.notes", "Notes");
        installApp("com.example.chat", "Chat");

        prefs.setOneAppMode("com.example.notes");
        event(service, "com.example.chat");
        Intent blocker = nextStarted();
        assertEquals(BlockerActivity.class.getName(), blocker.getComponent().getClassName());
        assertEquals("com.example.chat", blocker.getStringExtra(OWN));

        // "Allow new apps" off: a new app's row is made blocked, and it is blocked.
        prefs.setOneAppMode(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("settings_default_app_allow", false).commit();
        installApp("com.example.game", "Game");
        event(service, "com.example.game");
        assertEquals("com.example.game", nextStarted().getStringExtra(OWN));
        assertFalse(UsageDatabase.getRuleFor("com.example.game").isAllowed);

        // A package with no launcher (a keyboard) stays unmanaged.
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = "com.example.keyboard";
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        event(service, "com.example.keyboard");
        assertNull(nextStarted());
        assertNull(UsageDatabase.getRuleFor("com.example.keyboard"));
    }

    @Test
    public void usageChecksGoOnAfterTheScreenWasOff() throws Exception {
        signIn();
        AppService service = connect();
        installApp("com.example.chat", "Chat");
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        event(service, "com.example.chat");
        display.setState(Display.STATE_OFF);
        ping().join(5000);
        display.setState(Display.STATE_ON);

        event(service, "com.example.chat");
        assertNull(nextStarted());
        // The day's limit is reached while the app stays in front: the next ping blocks it.
        UsageDatabase.getHelper().addRule(new Rule("com.example.chat", Rule.RuleType.USAGE, "15",
                "minutes", "day"));
        long now = System.currentTimeMillis();
        AppStateStore.recordUsage("com.example.chat", now - 20 * 60000, now, UsageRecord.Action.ALLOW);
        Thread thread = ping();
        Intent blocker = null;
        for (int wait = 0; wait < 50 && blocker == null; wait++) {
            Thread.sleep(100);
            blocker = nextStarted();
        }
        display.setState(Display.STATE_OFF);
        thread.interrupt();
        assertNotNull("the ping did not block the app", blocker);
        assertEquals("com.example.chat", blocker.getStringExtra(OWN));
    }

    /** Wakes the running monitor thread early, as its three minutes passing would. */
    private static Thread ping() throws InterruptedException {
        for (int wait = 0; wait < 50; wait++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith(AppService.class.getName() + "$") && thread.isAlive()) {
                    thread.interrupt();
                    return thread;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no monitor thread is running");
    }
}
