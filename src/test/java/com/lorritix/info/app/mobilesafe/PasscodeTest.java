/*
 * Robolectric tests for PasswordActivity in each role its intents give it: the dashboard's prompt,
 * setting a passcode from Settings, ending one-app mode, fingerprint unlock and the forgotten-code
 * mail. Keys reach the pass-code view as key events, and the main looper is idled so the screen's
 * handling runs. Results are read from prefs, the activity's result and finishing state, dialogs,
 * snackbars, tracker hits and the fake cloud. The lockout's clock is wound by moving the stored
 * last-miss time back. Fingerprint tests register TestKeyStore as the AndroidKeyStore provider and
 * always remove it afterwards.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.activity.PasswordActivity;
import com.lorritix.info.app.mobilesafe.activity.SplashActivity;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.FingerprintAuthDialog;
import com.knowhowprotector.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The passcode screen: jobs 8 to 11, its intents, the lockout and the cloud's error codes. */
public class PasscodeTest extends AppTestCase {

    /**
     * The action that routes an intent to PasswordActivity for ending one-app mode.
     */
    private static final String CANCEL_ONEAPP = "com.lorritix.info.app.mobilesafe.CANCEL_ONEAPP";

    /** A signed-in user with a passcode opens the app: the prompt the dashboard starts. */
    private ActivityController<PasswordActivity> prompt() {
        signIn();
        prefs.setPassword("1234");
        // The dashboard starts the prompt itself when a passcode is set; its intent is taken from
        // the started-activity queue and the screen is built from it.
        Intent prompt = nextStarted(openDashboard());
        return Robolectric.buildActivity(PasswordActivity.class, prompt).setup();
    }

    /** The user keys in a code (or, with 'x', deletes a digit). */
    private static void type(Activity screen, String keys) {
        View pad = screen.findViewById(R.id.pass_code_view);
        for (char key : keys.toCharArray())
            pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    key == 'x' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + key - '0'));
        // Idling runs anything the pad or screen posted in reply to the keys, so the asserts see
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lockMessage(Activity screen) {
        return ((TextView) screen.findViewById(R.id.lock_message)).getText().toString();
    }

    /**
     * Minutes pass for the lock, which reads System.currentTimeMillis (a clock Robolectric does
     * not move): the last miss is moved back by as much.
     */
    private void elapse(int minutes) {
        // The L makes the product a long; moving the stored time back by that many milliseconds
        // makes the lock appear to have begun that long ago.
        prefs.setLastLockTime(prefs.getLastLockTime() - minutes * 60000L);
    }

    /**
     * Collects the value under "&ea" from each hit the tracker recorded, in order, so the asserts
     * can look for named actions such as migration_fail.
     */
    private static List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> hit : MobileSafeApp.getTracker().getHits())
            actions.add(hit.get("&ea"));
        return actions;
    }

    /** Job 8: a miss is counted and shown; the right code returns RESULT_OK. */
    @Test
    public void promptCountsAMissAndAcceptsTheCode() {
        PasswordActivity screen = prompt().get();
        type(screen, "1111");
        assertEquals(1, prefs.getPwdRetry());
        // The warning string is formatted with the miss count and 3.
        assertEquals(screen.getString(R.string.pwd_invalid_warn, 1, 3), snackbar(screen));
        assertFalse(screen.isFinishing());

        type(screen, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // A right code marks the user as logged in and resets the miss count to 0.
        assertTrue(prefs.isLogged());
        assertEquals(0, prefs.getPwdRetry());
    }

    /** Job 9: Settings sets a passcode (a mismatched confirmation is refused) and disables it. */
    @Test
    public void passcodeIsSetAndDisabledFromSettings() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        CheckBoxPreference passcode = (CheckBoxPreference) settings.findPreference("settings_passcode_enabled");
        assertFalse(passcode.isChecked());
        // Clicking the unchecked box starts the screen in its set-passcode role.
        passcode.performClick();
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, nextStarted(dashboard))
                .setup().get();
        type(screen, "1234");
        // The first four digits are taken as the new code, and the label asks for it again.
        assertEquals(screen.getString(R.string.reenter_pwd),
                ((TextView) screen.findViewById(R.id.label_password)).getText().toString());
        type(screen, "1235");
        assertEquals(screen.getString(R.string.pwd_mismatch_title), title(latestDialog()));
        confirm();
        // The mismatch leaves no passcode saved.
        assertNull(prefs.getPassword());

        // The four deletes empty the pad before 1234 is keyed again. The changed dialog shows that
        // this entry was taken as the matching confirmation, which saves the code.
        type(screen, "xxxx1234");
        assertEquals(screen.getString(R.string.pwd_changed_title), title(latestDialog()));
        confirm();
        assertEquals("1234", prefs.getPassword());
        assertTrue(prefs.isLogged());
        assertTrue(screen.isFinishing());

        // Clicking the now-checked box removes the code.
        passcode.performClick();
        assertNull(prefs.getPassword());
    }

    /** Job 10: the fingerprint setting, the dialog on the prompt, and an enrolled finger. */
    @Test
    public void enrolledFingerUnlocks() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // The shadow reports a sensor and one enrolled fingerprint.
        sensor.setDefaultFingerprints(1);
        // KeyStore lookups and AES key generation that name AndroidKeyStore now resolve to the
        // in-memory TestKeyStore.
        Security.addProvider(new TestKeyStore());
        try {
            signIn();
            prefs.setPassword("1234");
            DashboardActivity dashboard = openDashboard();
            // The prompt intent is taken before Settings is opened, so it is the one the dashboard
            // started.
            Intent prompt = nextStarted(dashboard);
            PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
            settings.findPreference("settings_fingerprint").performClick();
            assertTrue(prefs.isFingerprintEnabled());

            PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, prompt).setup().get();
            DialogFragment dialog = (DialogFragment) screen.getFragmentManager()
                    .findFragmentByTag("FingerprintAuthDialog");
            assertTrue(dialog.getDialog().isShowing());
            // The shadow reports a matching finger, and idling delivers the callback on the main
            // looper.
            sensor.authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
            assertTrue(prefs.isLogged());
        } finally {
            // The provider is removed by name and the static key map is cleared in finally, so the
            // next test starts with neither even when an assert here fails.
            Security.removeProvider("AndroidKeyStore");
            TestKeyStore.KEYS.clear();
        }
    }

    /** Job 10: after a new enrolment only the passcode, typed in the dialog, trusts the finger again. */
    @Test
    public void newEnrolmentAsksForThePasscode() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Security.addProvider(new TestKeyStore());
        try {
            android.content.SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(app);
            // Turning fingerprint use on directly in the default preferences makes the prompt open
            // with the dialog, with no trip through Settings.
            shared.edit().putBoolean("settings_fingerprint", true).commit();
            PasswordActivity screen = prompt().get();
            FingerprintAuthDialog dialog = (FingerprintAuthDialog) screen.getFragmentManager()
                    .findFragmentByTag("FingerprintAuthDialog");
            // Puts the dialog in the state shown after a new enrolment, where the passcode must be
            // typed into its field.
            dialog.setState(FingerprintAuthDialog.DialogMode.NEW_FINGERPRINT_ENROLLED);
            TextView password = dialog.getDialog().findViewById(R.id.password);
            // The preference key under which trust in the fingerprint is stored comes from a
            // string resource.
            String trusted = screen.getString(R.string.use_fingerprint_to_authenticate_key);
            password.setText("0000");
            password.onEditorAction(EditorInfo.IME_ACTION_GO);
            // A wrong code stores no trust and keeps the dialog up.
            assertFalse(shared.contains(trusted));
            assertTrue(dialog.getDialog().isShowing());
            password.setText("1234");
            password.onEditorAction(EditorInfo.IME_ACTION_GO);
            // The right code stores true under that key; after idling, the dialog has been
            // dismissed and is no longer added.
            assertTrue(shared.getBoolean(trusted, false));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        } finally {
            Security.removeProvider("AndroidKeyStore");
            TestKeyStore.KEYS.clear();
        }
    }

    /** Job 11: the forgotten passcode is mailed to the user's address. */
    @Test
    public void forgottenPasscodeIsMailedToTheUser() throws Exception {
        PasswordActivity screen = prompt().get();
        screen.findViewById(R.id.forgot_passcode).performClick();
        // Tapping the link first asks for confirmation in a dialog.
        assertEquals(screen.getString(R.string.pwd_send_confirmation_title), title(latestDialog()));
        confirm();
        // settle lets the request to the cloud finish before its outbox is read.
        settle();
        // The fake cloud keeps each sent mail in its outbox array; the first entry is the one just
        // sent.
        JSONObject mail = cloud().getJSONArray("outbox").getJSONObject(0);
        assertEquals("ada@example.org", mail.getString("to"));
        assertEquals(DEVICE, mail.getString("deviceId"));
        // The mail goes to the user's stored address with the device id, and its body contains the
        // passcode.
        assertTrue(mail.getString("content").contains("1234"));
        assertEquals(screen.getString(R.string.pwd_sent_to_mail), snackbar(screen));
    }

    /** CANCEL_ONEAPP (the one-app notification's request) ends one-app mode after the right code. */
    @Test
    public void cancelOneAppNeedsTheCode() {
        signIn();
        prefs.setPassword("1234");
        prefs.setOneAppMode("com.example.notes");
        Intent cancel = new Intent(CANCEL_ONEAPP);
        // The action is resolved to the activity the manifest gives it, and that component is set
        // on the intent, so the screen gets the intent a launch by action would deliver.
        cancel.setComponent(app.getPackageManager().resolveActivity(cancel, 0).getComponentInfo().getComponentName());
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, cancel).setup().get();
        type(screen, "9999");
        // A wrong code keeps one-app mode on.
        assertEquals("com.example.notes", prefs.getOneAppMode());
        type(screen, "1234");
        // The right code ends the mode and closes the screen.
        assertNull(prefs.getOneAppMode());
        assertTrue(screen.isFinishing());
    }

    /** An action the screen does not know opens the splash. */
    @Test
    public void unknownActionOpensTheSplash() {
        // This explicit intent carries no action at all.
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class,
                new Intent(app, PasswordActivity.class)).setup().get();
        // With no action it knows, the screen hands over to SplashActivity and finishes.
        assertEquals(SplashActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * The lockout: the third miss arms it; the next entry is refused, not counted, and locks for
     * 5 minutes; it ends with its time, also while the screen stays in front; each later miss adds
     * 5 minutes.
     */
    @Test
    public void lockoutGrowsWithMissesAndEndsWithItsTime() {
        ActivityController<PasswordActivity> controller = prompt();
        PasswordActivity screen = controller.get();
        // Two misses, the first two of the three that arm the lock.
        type(screen, "11112222");
        // Taken just before the third miss, so the lock time that miss stores can be bounded on
        // both sides.
        long third = System.currentTimeMillis();
        type(screen, "3333");
        assertEquals(3, prefs.getPwdRetry());
        assertTrue(prefs.getLastLockTime() >= third && prefs.getLastLockTime() <= System.currentTimeMillis());
        // While the lock is armed, this entry is refused: the count stays at 3 and a 5-minute lock
        // is shown.
        type(screen, "4444");
        assertEquals(3, prefs.getPwdRetry());
        assertEquals(screen.getString(R.string.pwd_locked_message, 5), lockMessage(screen));
        // Even the right code is not accepted during the lock.
        type(screen, "1234");
        assertFalse(screen.isFinishing());

        elapse(2);
        // Pausing and resuming makes the screen work out the remaining time again; with 2 of 5
        // minutes gone, 3 are left.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.pwd_locked_message, 3), lockMessage(screen));
        elapse(3);
        controller.pause().resume();
        // After 5 minutes in all, the lock is over and the message is empty.
        assertEquals("", lockMessage(screen));
        type(screen, "5555");
        // With the lock over, this miss is counted, raising the count to 4.
        assertEquals(4, prefs.getPwdRetry());
        controller.pause().resume();
        // Worked: 3 misses lock for 5 minutes and 4 misses for 10, so each later miss adds 5
        // minutes.
        assertEquals(screen.getString(R.string.pwd_locked_message, 10), lockMessage(screen));

        elapse(6);
        controller.pause().resume();
        // With 6 of 10 minutes gone, 4 are left.
        assertEquals(screen.getString(R.string.pwd_locked_message, 4), lockMessage(screen));
        elapse(4);
        // Once the 10 minutes are up, the right code is accepted and the count goes back to 0.
        type(screen, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, prefs.getPwdRetry());
    }

    /**
     * Codes the cloud answers reach the screens: an unknown device (-3) fails the migration and
     * stores nothing; a mail with no address known (-7) shows the mail error and queues nothing.
     */
    @Test
    public void cloudErrorCodesReachTheScreens() throws Exception {
        signIn();
        // With no email stored, opening the dashboard asks the cloud to migrate the account.
        prefs.setLoggedUserEmail(null);
        openDashboard();
        assertNull(prefs.getLoggedUserEmail());
        // The failure is tracked as migration_fail, and no address is stored.
        assertTrue(actions().contains("migration_fail"));
        assertFalse(actions().contains("migration_success"));

        prefs.setPassword("1234");
        // The earlier dashboard was opened before a passcode existed, so a second one is opened to
        // start the prompt.
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class,
                nextStarted(openDashboard())).setup().get();
        screen.findViewById(R.id.forgot_passcode).performClick();
        confirm();
        settle();
        // The mail error shows, and no outbox is created in the cloud.
        assertEquals(screen.getString(R.string.pwd_sent_mail_error), snackbar(screen));
        assertFalse(cloud().has("outbox"));
    }

    /** Plays the Android Keystore for AES keys: they are kept in memory by alias. */
    public static class TestKeyStore extends Provider {
        /**
         * Keys are stored by alias in a static map, so the Store and Generator instances that JCA
         * creates share them. The map outlives each test, hence the clear in the tests' finally
         * blocks.
         */
        static final Map<String, SecretKey> KEYS = new HashMap<>();

        public TestKeyStore() {
            super("AndroidKeyStore", 1.0, "test keystore");
            // JCA creates these classes by name through reflection, which needs them to be public
            // and static with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int size, SecureRandom random) { }
            /**
             * Only the KeyGenParameterSpec form is supported; its alias names where the key will
             * be kept.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected SecretKey engineGenerateKey() {
                // Stores a new 16-byte AES key under the alias from the last init, replacing any
                // earlier key there.
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * Returns the key the Generator stored, or null for an unknown alias.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            /**
             * Writing entries does nothing, so keys only enter through the Generator.
             */
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            /**
             * Deleting removes the alias, so a later lookup finds no key.
             */
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            /**
             * Load and store do nothing, so loading the store with no stream succeeds and leaves
             * the map as it is.
             */
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
