/*
 * Drives AppService with window events and checks which activity it starts: the block page, the
 * password screen reached through the block page, or the usage alert. Rules are set directly in
 * UsageDatabase and the preferences. Started intents are taken one at a time from the application
 * shadow, so a null from nextStarted means the event let the app through. Two tests also reach the
 * service's monitor thread, which ping wakes by interrupting it, and then poll for the outcome,
 * because that thread runs off the main looper.
 */
package com.lorritix.info.app.mobilesafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;

import com.lorritix.info.app.mobilesafe.AppTestCase;
import com.lorritix.info.app.mobilesafe.activity.AlertDialogActivity;
import com.lorritix.info.app.mobilesafe.activity.BlockerActivity;
import com.lorritix.info.app.mobilesafe.activity.PasswordActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;

/** The engine AppService drives: what it blocks, and that its usage checks keep running. */
public class ProtectionTest extends AppTestCase {

    private Intent nextStarted() {
        // Takes the next started intent; returns null when nothing has been started since the last
        // call.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appsInstalledSinceTheListsLoadedAreManaged() {
        signIn();
        AppService service = connectService();
        installApp("com.example.notes", "Notes");
        installApp("com.example.chat", "Chat");

        // One-app mode on notes blocks every other app, even one installed after the service
        // connected.
        prefs.setOneAppMode("com.example.notes");
        windowEvent(service, "com.example.chat");
        Intent blocker = nextStarted();
        assertEquals(BlockerActivity.class.getName(), blocker.getComponent().getClassName());
        // The blocked package travels in the extra keyed by OWN.
        assertEquals("com.example.chat", blocker.getStringExtra(OWN));

        // "Allow new apps" off: a new app's row is made blocked, and it is blocked.
        prefs.setOneAppMode(null);
        // commit writes synchronously, so the setting is in place before the next install is seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("settings_default_app_allow", false).commit();
        installApp("com.example.game", "Game");
        windowEvent(service, "com.example.game");
        assertEquals("com.example.game", nextStarted().getStringExtra(OWN));
        // The new app's rule row was written with isAllowed false.
        assertFalse(UsageDatabase.getRuleFor("com.example.game").isAllowed);

        // A package with no launcher (a keyboard) stays unmanaged.
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = "com.example.keyboard";
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        windowEvent(service, "com.example.keyboard");
        assertNull(nextStarted());
        assertNull(UsageDatabase.getRuleFor("com.example.keyboard"));
    }

    @Test
    public void usageChecksGoOnAfterTheScreenWasOff() throws Exception {
        signIn();
        today("2026-12-16");
        AppService service = connectService();
        installApp("com.example.chat", "Chat");
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        windowEvent(service, "com.example.chat");
        display.setState(Display.STATE_OFF);
        // join returns when the woken thread ends or after five seconds. The later ping must then
        // find a monitor thread running again once the screen is back on.
        ping().join(5000);
        display.setState(Display.STATE_ON);

        windowEvent(service, "com.example.chat");
        // A second event for the same app, still within its limits, starts nothing.
        assertNull(nextStarted());
        // The day's limit is reached while the app stays in front: the next ping blocks it.
        UsageDatabase.getHelper().addRule(new Rule("com.example.chat", Rule.RuleType.USAGE, "15",
                "minutes", "day"));
        // Twenty minutes used against a 15-minute daily limit puts the app over, but no window
        // event follows, so only the monitor can block it.
        usedUntilNow("com.example.chat", 20);
        ping();
        Intent blocker = null;
        // Polls up to 50 times at 100 ms, about five seconds in all, because the monitor thread
        // starts the block page on its own thread.
        for (int wait = 0; wait < 50 && blocker == null; wait++) {
            Thread.sleep(100);
            blocker = nextStarted();
        }
        assertNotNull("the ping did not block the app", blocker);
        assertEquals("com.example.chat", blocker.getStringExtra(OWN));
    }

    private static final String CHAT = "com.example.chat";

    private static void block(String pkg) {
        // The tests rely on this RuleMaster row to make the package blocked.
        UsageDatabase.getHelper().insertRuleMaster(new RuleMaster(pkg, false, false));
    }

    /** The block page the next event for a blocked app starts, opened as Android would. */
    private BlockerActivity blockPage(AppService service, String pkg) {
        windowEvent(service, pkg);
        Intent intent = nextStarted();
        // The intent must target BlockerActivity and name pkg before the page is built from it.
        assertEquals(BlockerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pkg, intent.getStringExtra(OWN));
        return Robolectric.buildActivity(BlockerActivity.class, intent).setup().get();
    }

    /** The actionType of each usage row of the package. */
    private static List<Integer> actions(String pkg) {
        List<Integer> actions = new ArrayList<>();
        try (Cursor rows = UsageDatabase.getHelper().queryUsageByPackage(pkg)) {
            while (rows.moveToNext())
                actions.add(rows.getInt(4));
        }
        return actions;
    }

    @Test
    public void blockedAppInFrontGetsTheBlockPage() {
        signIn();
        AppService service = connectService();
        installApp(CHAT, "Chat");
        block(CHAT);

        BlockerActivity blocker = blockPage(service, CHAT);
        // Showing the block page writes exactly one BLOCK usage row.
        assertEquals(Arrays.asList(UsageRecord.Action.BLOCK.getValue()), actions(CHAT));
        blocker.onBackPressed();
        // Back does not close the block page.
        assertFalse(blocker.isFinishing());
    }

    @Test
    public void allowOnceLastsUntilHome() {
        signIn();
        AppService service = connectService();
        installApp(CHAT, "Chat");
        // A home app is installed so that bringing it to the front ends the allow-once.
        installHome("com.example.home");
        block(CHAT);

        // Without a passcode the link lets the app in at once, with an EXEMPT row for it.
        BlockerActivity blocker = blockPage(service, CHAT);
        blocker.findViewById(R.id.allow_once_button).performClick();
        assertTrue(blocker.isFinishing());
        windowEvent(service, CHAT);
        assertNull(nextStarted());
        assertTrue(actions(CHAT).contains(UsageRecord.Action.EXEMPT.getValue()));
        // Home in front ends the exemption, so the next Chat event brings the block page back.
        windowEvent(service, "com.example.home");
        blocker = blockPage(service, CHAT);

        // With a passcode it takes the passcode screen, and an EXEMPT row is written.
        prefs.setPassword("1234");
        blocker.findViewById(R.id.allow_once_button).performClick();
        Intent auth = nextStarted();
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, auth).setup().get();
        for (char digit : "1234".toCharArray())
            password.findViewById(R.id.pass_code_view).dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        assertTrue(password.isFinishing());
        // No real activity stack returns the result, so the password screen's result code is
        // handed to the block page by hand.
        shadowOf(blocker).receiveResult(auth, shadowOf(password).getResultCode(), null);
        assertTrue(blocker.isFinishing());
        // Two EXEMPT rows in all, one for each allow-once.
        assertEquals(2, Collections.frequency(actions(CHAT), UsageRecord.Action.EXEMPT.getValue()));
        windowEvent(service, CHAT);
        assertNull(nextStarted());
    }

    @Test
    public void usageAlertShowsOnceADay() {
        signIn();
        AppService service = connectService();
        installApp(CHAT, "Chat");
        UsageDatabase.getHelper().addRule(new Rule(CHAT, Rule.RuleType.ALERT, "15", "minutes", null));
        today("2026-03-11");

        // Worked: 10 minutes is under the 15-minute alert, so nothing opens; another 10 makes 20,
        // over, so the alert opens; a third event on the same day opens nothing.
        usedUntilNow(CHAT, 10);
        windowEvent(service, CHAT);
        assertNull(nextStarted());
        usedUntilNow(CHAT, 10);
        windowEvent(service, CHAT);
        Intent alert = nextStarted();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        windowEvent(service, CHAT);
        assertNull(nextStarted());

        AlertDialogActivity screen = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        assertEquals(app.getString(R.string.rule_alert_title), title(latestDialog()));
        confirm();
        settle();
        assertTrue(screen.isFinishing());

        // On the next day the alert is shown again once the day's 20 minutes pass the 15.
        today("2026-03-12");
        usedUntilNow(CHAT, 20);
        windowEvent(service, CHAT);
        assertEquals(AlertDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void usedUntilNow(String pkg, int minutes) {
        long now = DateTimeUtils.currentTimeMillis();
        // Multiplying by a long keeps large minute counts from overflowing int.
        AppStateStore.recordUsage(pkg, now - minutes * 60000L, now, UsageRecord.Action.ALLOW);
    }

    @Test
    public void whatTheEngineLetsThrough() {
        signIn();
        AppService service = connectService();
        installApp(CHAT, "Chat");
        installApp("com.example.notes", "Notes");
        block(CHAT);

        // A new app gets an allowed row ("allow new apps" is on by default) and passes.
        windowEvent(service, "com.example.notes");
        assertNull(nextStarted());
        // The allowed row is written on that first event.
        assertTrue(UsageDatabase.getRuleFor("com.example.notes").isAllowed);

        // Protection off, rules off, or the app hidden: a blocked app passes.
        prefs.setSafeEnabled(false);
        windowEvent(service, CHAT);
        // Each setting is restored before the next case, so every case tests a single reason to
        // pass.
        assertNull(nextStarted());
        prefs.setSafeEnabled(true);
        prefs.setRulesEnabled(false);
        windowEvent(service, CHAT);
        assertNull(nextStarted());
        UsageDatabase.getHelper().setHidden(CHAT, true);
        prefs.setRulesEnabled(true);
        windowEvent(service, CHAT);
        assertNull(nextStarted());
        UsageDatabase.getHelper().setHidden(CHAT, false);

        // One-app mode holds with rules off: the picked app passes though blocked, no other does.
        prefs.setRulesEnabled(false);
        prefs.setOneAppMode(CHAT);
        windowEvent(service, CHAT);
        assertNull(nextStarted());
        // Even with rules off, notes is blocked, because one-app mode names another app.
        blockPage(service, "com.example.notes");
        prefs.setOneAppMode(null);
        prefs.setRulesEnabled(true);

        // An exemption ends when another app comes to the front.
        prefs.setEmemptAvailable(CHAT);
        windowEvent(service, CHAT);
        assertNull(nextStarted());
        windowEvent(service, "com.example.notes");
        assertNull(prefs.getEmemptAvailable());
        blockPage(service, CHAT);

        // Global rules set to blocked stop every app but this one.
        UsageDatabase.getHelper().setAllowed(OWN, false);
        blockPage(service, "com.example.notes");
        windowEvent(service, OWN);
        assertNull(nextStarted());

        // Not signed in: nothing is blocked.
        prefs.setLoginId(null);
        windowEvent(service, CHAT);
        assertNull(nextStarted());
    }

    /** Wakes the running monitor thread early, as its three minutes passing would. */
    private static Thread ping() throws InterruptedException {
        // Tries 50 times at 20 ms, about one second, for the monitor thread to appear, then
        // interrupts it to cut its wait short. The thread is returned so a caller can join it.
        for (int wait = 0; wait < 50; wait++) {
            List<Thread> threads = monitorThreads();
            if (!threads.isEmpty()) {
                threads.get(0).interrupt();
                return threads.get(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no monitor thread is running");
    }
}
