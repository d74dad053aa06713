/*
 * Robolectric tests that drive the start-up and account screens end to end through the real
 * activities. They use state and helpers from AppTestCase such as prefs, app, DEVICE, signIn,
 * openDashboard, the dialog helpers and settle. Each test sets the stored flags a step depends on
 * and performs the clicks a user would. It then checks the stored preferences, the database, the
 * cloud record and the next started activity. launch reproduces a cold start from the launcher;
 * the other private helpers read raw preferences, screen class names and tutorial pages.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.activity.LoginActivity;
import com.lorritix.info.app.mobilesafe.activity.SplashActivity;
import com.lorritix.info.app.mobilesafe.activity.TermsAndConditionsActivity;
import com.lorritix.info.app.mobilesafe.activity.TutorialActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.fragment.tutorial.TutorialOneAppFragment;
import com.lorritix.info.app.mobilesafe.fragment.tutorial.TutorialSummaryFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.knowhowprotector.R;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Start-up and account: jobs 1 to 7. */
public class AccountTest extends AppTestCase {

    /** The launcher starts the splash; returns the screen it opens. */
    private Intent launch() {
        // Uses the launcher intent for this package, so the splash sees the same intent a
        // home-screen tap sends.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advances the main looper by one second, so work the splash posts, including delayed
        // posts up to that long, runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Takes the next intent off the application's started-activity queue.
        return shadowOf(app).getNextStartedActivity();
    }

    private String stored(String key) {
        // Reads the raw preferences file in mode 0 (private), giving null for a missing key. It
        // checks keys the preference wrapper has no getter for, and proves that keys were removed.
        return app.getSharedPreferences("mobile_safe_prefs", 0).getString(key, null);
    }

    private static String screen(Intent intent) {
        // Returns the fully qualified class name of the target, which is compared against
        // Class.getName().
        return intent.getComponent().getClassName();
    }

    private static <T extends Fragment> T page(Activity activity, Class<T> type) {
        // Assumes the activity is a TutorialActivity. Throws AssertionError when no attached
        // fragment has the type, so the test fails naming the missing page.
        for (Fragment fragment : ((TutorialActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Job 1: the splash routes to the first step not done (the tutorial: StartTest). */
    @Test
    public void splashRoutesToTheFirstStepNotDone() {
        // Tutorial done but terms not yet accepted: the first launch must stop at the terms
        // screen, and each flag set afterwards moves the route one step further.
        prefs.setTutorialShown(true);
        assertEquals(TermsAndConditionsActivity.class.getName(), screen(launch()));
        prefs.acceptTerms();
        assertEquals(LoginActivity.class.getName(), screen(launch()));

        // With a login id stored, the route is the dashboard, opened as the root of a new, cleared
        // task.
        prefs.setLoginId("801KPUU1345254");
        Intent next = launch();
        assertEquals(DashboardActivity.class.getName(), screen(next));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Once the dashboard route is taken, the stored id must equal DEVICE.
        assertEquals(DEVICE, prefs.getLoginId());
    }

    /** Job 2: Skip on the first page, or Start on the last, ends the tutorial. */
    @Test
    public void tutorialEndsBySkipOrStart() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        page(tutorial, TutorialSummaryFragment.class).getView().findViewById(R.id.skip_button).performClick();
        assertTrue(prefs.isTutorialShown());
        assertTrue(tutorial.isFinishing());
        assertEquals(TermsAndConditionsActivity.class.getName(), screen(nextStarted(tutorial)));
        // Flushes the finishing activity's pending work before the second run reuses the same
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();

        // Reset so that the second activity starts as a fresh tutorial.
        prefs.setTutorialShown(false);
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        // Jumps to the last page without smooth scrolling. The idle after it lets the pager attach
        // that page's fragment before page() looks it up.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        page(tutorial, TutorialOneAppFragment.class).getView().findViewById(R.id.start_button).performClick();
        assertTrue(prefs.isTutorialShown());
        assertTrue(tutorial.isFinishing());
        assertEquals(TermsAndConditionsActivity.class.getName(), screen(nextStarted(tutorial)));
    }

    /** Job 3: the terms page from the asset; Agree stores acceptance, Cancel then OK leaves. */
    @Test
    public void termsAgreeOrLeave() throws Exception {
        prefs.setTutorialShown(true);
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        assertEquals("file:///android_asset/terms_of_use.htm",
                shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl());
        // read() returns the first byte or -1, so a result of 0 or more proves the asset exists
        // and is not empty.
        assertTrue(app.getAssets().open("terms_of_use.htm").read() >= 0);

        terms.findViewById(R.id.button_cancel).performClick();
        assertEquals(terms.getString(R.string.terms_exit_title), title(latestDialog()));
        confirm();
        // Leaving through the dialog gives RESULT_CANCELED and stores no acceptance.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
        assertFalse(prefs.isTermsShown());
        shadowOf(Looper.getMainLooper()).idle();

        // A new activity instance is needed for the Agree path, since the first one is finishing.
        terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        terms.findViewById(R.id.button_agree).performClick();
        assertTrue(prefs.isTermsShown());
        assertTrue(terms.isFinishing());
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(terms)));
    }

    /** Job 4: Google sign-in; the hub's answer comes back as the hub returns it. */
    @Test
    public void signInStoresTheAccountOrShowsTheError() throws Exception {
        prefs.setTutorialShown(true);
        prefs.acceptTerms();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.google_sign_in)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The click starts the sign-in hub for a result. It is captured here so that answers can
        // be fed back against the same intent.
        assertEquals(SignInHubActivity.class.getName(), screen(request.intent));

        // A cancelled result carrying a status must show the error dialog and store no login id.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(login.getString(R.string.google_login_error_title), title(latestDialog()));
        assertNull(prefs.getLoginId());

        // The account is built from a JSON record so that its given name, family name and e-mail
        // can be checked in the stored preferences.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "42")
                .put("email", "grace@example.org").put("displayName", "Grace Hopper")
                .put("givenName", "Grace").put("familyName", "Hopper").put("expirationTime", "0")
                .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "42").toString());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // The stored login id is DEVICE, not a value taken from the account.
        assertEquals(DEVICE, prefs.getLoginId());
        assertEquals("Grace", prefs.getLoggedUsername());
        // The family name has no wrapper getter, so it is read from the raw key.
        assertEquals("Hopper", stored("LOGGED_USERNAMELAST"));
        assertEquals("grace@example.org", prefs.getLoggedUserEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(), screen(nextStarted(login)));
    }

    /** Job 5: on dashboard resume, the e-mail the cloud knows for the device is stored. */
    @Test
    public void dashboardStoresTheEmailTheCloudKnows() throws Exception {
        signIn();
        // The e-mail is cleared first, so the value checked below can only come from the cloud
        // record registered next.
        prefs.setLoggedUserEmail(null);
        registerDevice("ada@example.org");
        openDashboard();
        assertEquals("ada@example.org", prefs.getLoggedUserEmail());
    }

    /** Job 6: Settings > log out > OK. */
    @Test
    public void logOutClearsTheAccountAndOpensSignIn() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // One minute of allowed usage and one rule are seeded, so the counts after logout prove
        // that both tables are emptied.
        AppStateStore.recordUsage("com.example.chat", now - 60000, now, UsageRecord.Action.ALLOW);
        UsageDatabase.getHelper().addRule(new Rule("com.example.chat", Rule.RuleType.USAGE, "1", "hours", "day"));
        DashboardActivity dashboard = openDashboard();
        // Password and one-app mode are set here so that logout is shown to clear them as well.
        prefs.setPassword("1234");
        prefs.setOneAppMode("com.example.chat");
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        settings.findPreference("settings_logout").performClick();
        assertEquals(dashboard.getString(R.string.logout_title), title(latestDialog()));
        confirm();
        // Runs pending work so that the effects of the logout can be checked.
        settle();

        // All six account and lock keys must be gone from the raw file, not merely reset through
        // the getters.
        for (String key : new String[]{"LOGIN_ID", "LOGGED_USERNAME", "LOGGED_USERNAMELAST",
                "LOGGED_USEREMAIL", "PASSWORD_PREF", "ONE_APP_MODE"})
            assertNull(key, stored(key));
        assertEquals(0, UsageDatabase.getHelper().getUsedAppCount());
        assertEquals(0, UsageDatabase.getHelper().countRules());
        assertTrue(UsageDatabase.getAllRules().isEmpty());
        // The first logout record the cloud received must carry this device's id.
        assertEquals(DEVICE, cloud().getJSONArray("logouts").getJSONObject(0).getString("deviceId"));
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(dashboard)));
        assertTrue(dashboard.isFinishing());
    }

    /** Job 7: Settings > language: stored, applied, and the app starts again at the splash. */
    @Test
    public void pickedLanguageIsStoredAndTheSplashRestarts() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        settings.findPreference("settings_lang_pref").performClick();
        settle();
        // Item index 1 of the language list must map to the code en.
        latestDialog().getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals("en", prefs.getLanguage());
        // The locale must be applied to the dashboard's own configuration before the restart.
        assertEquals(new Locale("en"), dashboard.getResources().getConfiguration().getLocales().get(0));
        assertEquals(SplashActivity.class.getName(), screen(nextStarted(dashboard)));
        assertTrue(dashboard.isFinishing());
    }
}
