/*
 * Every test runs between freshInstall and endProcess. Before a test the app context and
 * preferences are taken, a temporary state path is published as a system property, and the io
 * scheduler hook is set. After it, the monitor threads are stopped, queued work is drained, the
 * hooks and the clock are reset, and static fields are nulled by reflection so each test sees new
 * singletons. Subclass tests write preferences and packages first and then open activities, since
 * activities read them when created. settle is the shared point where background and main-thread
 * work are brought to rest before an assertion.
 */
package com.lorritix.info.app.mobilesafe;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.service.AppService;
import com.knowhowprotector.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * What every test starts from: a new install (each test ends the way a killed process would, so
 * no singleton, row or preference leaks into the next), the cloud stand-in's state in a file of
 * its own, and Rx's io work run in place so a test can wait for it. Offers the logged-in start
 * that tutorial, terms and sign-in leave, test apps in the package manager, and the host's
 * accessibility setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The app's own package name; AppListTest uses it for the rule that the global row controls.
     */
    public static final String OWN = "com.knowhowprotector";
    /**
     * The serial reported by the test runtime; it serves as the login id in signIn and as the key
     * under "devices" in registerDevice.
     */
    public static final String DEVICE = android.os.Build.SERIAL;

    protected Application app;
    protected AppPreferences prefs;
    /**
     * Holds only a path: the file is deleted right after being created, so it exists only once
     * something writes to it, and cloud reads an empty object until then.
     */
    protected File cloudState;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // createTempFile reserves a unique name; deleting it leaves the path unused, and the
        // system property tells the app's code where that state lives.
        cloudState = File.createTempFile("cloud", ".json");
        cloudState.delete();
        System.setProperty("cloudapi.state", cloudState.getPath());
        // Work scheduled on Rx's io scheduler runs immediately on the thread that subscribes to
        // it. endProcess resets this, and a test can undo it for itself by setting the hook to
        // null.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
    }

    /** A process ends: the app's static state goes with it. */
    @After
    public void endProcess() throws Exception {
        // The monitor threads are stopped first, so none is still running when the static fields
        // below are nulled.
        endMonitor();
        // Drains executor and main-looper work queued by the test before the hooks and statics go
        // away.
        settle();
        RxJavaHooks.reset();
        // Returns Joda time to the system clock after threeDaysOfUsage or today fixed it.
        DateTimeUtils.setCurrentMillisSystem();
        // Names are relative to this test's package. Every static field that is neither final nor
        // primitive is set to null, which lets lazily made singletons be built again. Primitives
        // are skipped because setting one to null throws. The field named executor is kept, so the
        // executor that settle waits on survives from test to test.
        for (String name : new String[]{"MobileSafeApp", "util.AccountSession", "util.UiUtils",
                "billing.CloudServices", "billing.NotificationHelper", "billing.AppPreferences",
                "billing.UsageDatabase", "mdm.DeviceAdminManager", "service.AppService",
                "analytics.AnalyticsTracker", "data.AppStateStore"}) {
            for (Field field : Class.forName(AppTestCase.class.getPackage().getName() + "." + name)
                    .getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                        && !field.getName().equals("executor")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ((java.util.Set<?>) field(AppStateStore.class, "shownAlerts")).clear();
        // FileProvider's paths hold this test's cache directory.
        ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // The support library's work enqueuers hold this test's JobScheduler.
        ((java.util.Map<?, ?>) field(android.support.v4.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // ButterKnife takes clicks again once a click's view posts its re-enable, which a view
        // that is gone never does.
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // Sets the shared flag back to true, so the next test's first click is taken.
        clicks.set(null, true);
        // Removes anything the test wrote to the state file, so the next test's temporary path
        // starts empty.
        cloudState.delete();
    }

    /**
     * Reads a static field, private ones too; getDeclaredField sees only fields declared on the
     * given class itself.
     */
    private static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** The preferences tutorial, terms and sign-in leave behind. */
    protected void signIn() {
        prefs.setTutorialShown(true);
        prefs.acceptTerms();
        prefs.setLoginId(DEVICE);
        prefs.setLoggedUsername("Ada");
        prefs.setLoggedUsernameLast("Lovelace");
        prefs.setLoggedUserEmail("ada@example.org");
    }

    /** A launchable app. */
    protected void installApp(String pkg, String label) {
        install(pkg, label, Intent.CATEGORY_LAUNCHER);
    }

    /** The home screen app. */
    protected void installHome(String pkg) {
        install(pkg, "Home", Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
    }

    /**
     * Registers the package, an activity named after it with ".Main", and a MAIN intent filter
     * with the given categories. That lets launcher queries (LAUNCHER) or home queries (HOME and
     * DEFAULT) resolve the app. The label is set as nonLocalizedLabel, so it shows as given
     * without resources.
     */
    private void install(String pkg, String label, String... categories) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories)
            filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The user turns the app's accessibility service on in the system settings. */
    protected void enableService() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app, AppService.class));
        shadowOf((AccessibilityManager) app.getSystemService(Application.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    protected DashboardActivity openDashboard() {
        // setup takes the activity through create, start and resume; settle then lets the loads
        // those steps started finish.
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class).setup();
        settle();
        return controller.get();
    }

    /** A drawer item as the user picks it. */
    protected static Fragment drawer(DashboardActivity activity, int itemId) {
        android.support.design.widget.NavigationView nav =
                activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
        return activity.getCurrentFragment();
    }

    /** Waits for the app's executor and runs what the main thread has queued. */
    protected static void settle() {
        try {
            for (int round = 0; round < 3; round++) {
                final CountDownLatch done = new CountDownLatch(1);
                AppStateStore.getExecutor().execute(done::countDown);
                done.await(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cast fails when the latest dialog is not a support AlertDialog, for instance a
     * TimePickerDialog.
     */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Takes the next started intent off the shadow's queue, so a second call returns the one after
     * it, or null when none is left.
     */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected JSONObject cloud() throws Exception {
        if (!cloudState.exists())
            return new JSONObject();
        // The file is read as UTF-8 JSON; it exists only after registerDevice or the app wrote it.
        return new JSONObject(new String(Files.readAllBytes(cloudState.toPath()), StandardCharsets.UTF_8));
    }

    /** Registers the signed-in device's e-mail with the cloud stand-in. */
    protected void registerDevice(String email) throws Exception {
        JSONObject state = cloud();
        // Replaces the whole "devices" object, so only the signed-in device is registered
        // afterwards.
        state.put("devices", new JSONObject().put(DEVICE, email));
        Files.write(cloudState.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The accessibility service as the system connects it. */
    protected static AppService connectService() {
        // The service is created through Robolectric and then connected by hand, as the system
        // would connect it.
        AppService service = Robolectric.setupService(AppService.class);
        service.onServiceConnected();
        return service;
    }

    /** A window of the package comes to the front. */
    protected static void windowEvent(AppService service, String pkg) {
        // A window-state change with the class set to the package's ".Main" activity, matching the
        // activity that install registers.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
    }

    /** The running monitor threads of AppService. */
    protected static java.util.List<Thread> monitorThreads() {
        java.util.List<Thread> threads = new java.util.ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches threads whose class is nested in AppService, the part of the name after "$",
            // and that are still alive.
            if (thread.getClass().getName().startsWith(AppService.class.getName() + "$") && thread.isAlive())
                threads.add(thread);
        }
        return threads;
    }

    /** The screen goes off and back on, which ends the service's monitor threads. */
    private static void endMonitor() throws InterruptedException {
        // Screen off ends the monitor threads. Each is also interrupted and joined for up to 5
        // seconds, and the screen is switched back on so the next test starts with it on.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setState(Display.STATE_OFF);
        for (Thread thread : monitorThreads()) {
            thread.interrupt();
            thread.join(5000);
        }
        display.setState(Display.STATE_ON);
    }

    /** A foreground session as the app records it: from a local time, lasting some minutes. */
    protected static void use(String pkg, String from, int minutes, UsageRecord.Action action) {
        // The time is parsed in the default zone. minutes * 60000L is computed as a long, so 40
        // minutes ends 2,400,000 ms after the start.
        long start = new DateTime(from).getMillis();
        AppStateStore.recordUsage(pkg, start, start + minutes * 60000L, action);
    }

    /**
     * Three days of Chat, Notes and Game, seen on the evening of Thursday 12 March 2026; Game is
     * hidden. Mon 9th: Chat 40 min, Notes 20. Tue 10th: Chat blocked, then 70 min, Game 50.
     * Wed 11th: Chat 30 at 09:00, blocked at 09:45, exempted at 09:46; Notes 15 at 14:00; Game 25.
     */
    protected void threeDaysOfUsage() {
        // Fixing the clock makes the three past days and "today" the same on every run; endProcess
        // restores the system clock.
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2026-03-12T20:00:00").getMillis());
        installApp("com.example.chat", "Chat");
        installApp("com.example.notes", "Notes");
        installApp("com.example.game", "Game");
        use("com.example.chat", "2026-03-09T09:00", 40, UsageRecord.Action.ALLOW);
        use("com.example.notes", "2026-03-09T14:00", 20, UsageRecord.Action.ALLOW);
        // A zero-minute session records a single block event without adding usage time.
        use("com.example.chat", "2026-03-10T08:00", 0, UsageRecord.Action.BLOCK);
        use("com.example.chat", "2026-03-10T09:00", 70, UsageRecord.Action.ALLOW);
        use("com.example.game", "2026-03-10T20:00", 50, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2026-03-11T09:00", 30, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2026-03-11T09:45", 0, UsageRecord.Action.BLOCK);
        use("com.example.chat", "2026-03-11T09:46", 0, UsageRecord.Action.EXEMPT);
        use("com.example.notes", "2026-03-11T14:00", 15, UsageRecord.Action.ALLOW);
        use("com.example.game", "2026-03-11T16:00", 25, UsageRecord.Action.ALLOW);
        // Stores Game as a MenuItem2 with its flag set, which is how it becomes the hidden app.
        AppStateStore.storeApps(Collections.singletonList(
                new MenuItem2("com.example.game", "Game", null, true)), true, true);
    }

    /** Runs the main thread until the condition holds, as when a loader queries off it. */
    protected static void until(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall-clock time. Between checks it idles the main looper
        // and sleeps 5 ms, so work on real background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user taps OK on the latest dialog. */
    protected static void confirm() {
        // Idles only the main looper, not the app's executor, so callers settle afterwards when
        // the button starts background work.
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clock stands at noon of the given day (yyyy-MM-dd). */
    protected static void today(String day) {
        // Fixes the clock at midday, so records made with recordUse at 10:00 of the same day lie
        // in the past.
        DateTimeUtils.setCurrentMillisFixed(new org.joda.time.DateTime(day + "T12:00:00").getMillis());
    }

    /** An allowed use of the app, recorded as AppService records it, from 10:00 of the day. */
    protected static void recordUse(String pkg, String day, int minutes) {
        use(pkg, day + "T10:00", minutes, UsageRecord.Action.ALLOW);
    }

    /** A value the user enters or picks in a preference's dialog, which keeps it if allowed. */
    protected static void pick(android.support.v7.preference.Preference pref, String value) {
        // callChangeListener returns false when the preference's listener refuses the value, and
        // then nothing is stored. Preferences that are neither ListPreference nor
        // EditTextPreference fail the cast.
        if (pref.callChangeListener(value)) {
            if (pref instanceof android.support.v7.preference.ListPreference)
                ((android.support.v7.preference.ListPreference) pref).setValue(value);
            else
                ((android.support.v7.preference.EditTextPreference) pref).setText(value);
        }
        settle();
    }

    /** The text of the snackbar on show. */
    protected static String snackbar(Activity activity) {
        // Settles first, so a snackbar shown by work still queued is on screen before it is looked
        // up.
        settle();
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
