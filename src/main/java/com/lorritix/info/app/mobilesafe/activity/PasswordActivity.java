/*
 * Shows a four-digit passcode pad for three flows picked from the launching intent's action in
 * onResume: unlocking, leaving one-app mode, and setting or changing the passcode. Once four
 * digits are typed and no lockout is active, the mode field routes the entry to the unlock,
 * one-app cancel or change steps. Failed unlocks raise a retry counter and a time stamp kept in
 * the session, which getRemainingLockMinutes turns into a growing lockout. With fingerprint
 * enabled on API 23 and up, initKeyStore prepares a Keystore AES key and cipher that
 * showFingerprintIfAvailable passes to a FingerprintAuthDialog, and onAuthenticated then completes
 * the flow without a passcode.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.FingerprintAuthDialog;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.task.RuleServiceTask;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import in.arjsna.passcodeview.PassCodeView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class PasswordActivity extends BaseActivity {

    /**
     * Declared final with a constant value so it can serve as a case label in the mode switches;
     * mode holds 11 while the screen is cancelling one-app mode.
     */
    public final int cancelOneAppMode = 11;
    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;
    @BindView(R.id.label_password)
    TextView label;
    @BindView(R.id.forgot_passcode)
    TextView forgotButton;
    @BindView(R.id.lock_message)
    TextView lockMessage;
    @BindView(R.id.pass_code_view)
    PassCodeView passCodeView;
    /**
     * Failed tries allowed before lockouts start: with 3, the third consecutive failure starts a
     * 5-minute lock, the fourth a 10-minute lock, and so on (see getRemainingLockMinutes).
     */
    public int maxAttempts = 3;
    public int lockMinutesPerAttempt = 5;
    // 1: authenticate, 2: enter current password, 3: enter new password,
    // 4: confirm new password, 11: cancel one-app mode
    private int mode = 1;
    /**
     * Candidate from step 3, held until step 4 compares it; it reaches preferences only when both
     * entries match.
     */
    String newPassword;
    /**
     * Set only by initKeyStore, so it stays null when fingerprint was off at creation or the
     * device is below API 23; resetAttempts checks this before renewing the key.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Initialised with default_key in initCipher and wrapped in the CryptoObject handed to the
     * fingerprint dialog.
     */
    Cipher cipher;
    private SharedPreferences prefs;
    /**
     * Acts only when the fourth digit lands, so every passcode is exactly four digits; during a
     * lockout the entry is cleared without being checked or counted.
     */
    private PassCodeView.TextChangeListener textChangeListener = new PassCodeView.TextChangeListener() {
        @Override
        public void onTextChanged(String text) {
            if (text.length() == 4) {
                if (!updateLockState()) {
                    handlePasscodeEntered();
                } else {
                    passCodeView.reset();
                }
            }
        }
    };

    @Override
    public void afterCreate() {
        lockMessage.setText("");
        passCodeView.setKeyTextColor(Color.WHITE);
        passCodeView.setOnTextChangeListener(textChangeListener);
        // Keystore setup runs once per activity creation and only when the session has fingerprint
        // enabled; if key setup fails, fingerprint is turned off in the session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getSession().isFingerprintEnabled()) {
                initKeyStore();
            }
        }
    }

    /**
     * Returns true, disables the pad and shows the minutes left while a lockout runs; otherwise
     * clears the message and re-enables the pad. Callers use the result to decide whether an entry
     * may be checked or a failure counted.
     */
    private boolean updateLockState() {
        int remainingMinutes = getRemainingLockMinutes();
        if (remainingMinutes > 0) {
            passCodeView.setEnabled(false);
            passCodeView.reset();
            lockMessage.setText(getString(R.string.pwd_locked_message,
                    remainingMinutes));
            return true;
        } else {
            lockMessage.setText("");
            passCodeView.setEnabled(true);
            return false;
        }
    }

    private int getRemainingLockMinutes() {
        // Counts lockout steps: with maxAttempts 3, a retry count of 2 gives 0 (no lock), 3 gives
        // 1 and 4 gives 2; below 2 it is negative and the method returns 0.
        int attempts = getSession().getPwdRetry() - maxAttempts + 1;
        if (attempts >= 0) {
            // Whole minutes since the last failure, rounded down by integer division, so 4 minutes
            // 59 seconds counts as 4.
            int minutesSinceLast =
                    (int) ((System.currentTimeMillis() - getSession()
                            .getLastLockTime()) / (60 * 1000));
            // Example: retry count 4 and 3 minutes since the last failure gives 2 * 5 = 10 > 3, so
            // 7 minutes remain; from 10 minutes on the result is 0.
            if (lockMinutesPerAttempt * attempts > minutesSinceLast) {
                return attempts * lockMinutesPerAttempt - minutesSinceLast;
            }
        }
        return 0;
    }

    @Override
    public void finish() {
        // The fade transition is set right after super.finish() so it applies to this activity's
        // exit.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A fingerprint result skips the passcode comparison. On success one-app mode is cleared from
     * preferences, its notification is cancelled and the counters reset; a wrong passcode is
     * counted only when no lockout is running.
     */
    private void handleOneAppCancel(boolean fingerprint) {
        if (fingerprint || getSession().getPassword().equals(passCodeView.getPassCodeText())) {
            AppPreferences.getInstance(getApplicationContext()).setOneAppMode(null);

            NotificationHelper.cancelOneAppNotification();
            resetAttempts();
            finish();
            analytics.logAction("password_oneappcancel_success");
        } else {
            if (!updateLockState()) {
                recordFailedAttempt();
                analytics.logAction("password_oneappcancel_fail");
            }
        }
    }

    /**
     * On success marks the user logged in, returns RESULT_OK and resets the counters, which also
     * renews the fingerprint key; a wrong passcode outside a lockout is recorded as a failure.
     */
    private void handlePasswordResult(boolean fingerprint) {
        if (fingerprint || getSession().getPassword().equals(passCodeView.getPassCodeText())) {
            AppPreferences.getInstance(PasswordActivity.this).setLogged(true);
            setResult(RESULT_OK);
            finish();
            resetAttempts();
            analytics.logAction("password_success");
        } else {
            if (!updateLockState()) {
                recordFailedAttempt();
                analytics.logAction("password_fail");
            }
        }
    }

    /**
     * Each failure bumps the retry count and restarts the lock clock, so a lockout is measured
     * from the latest failure. The lock message itself appears on the next entry or resume, when
     * updateLockState runs again.
     */
    private void recordFailedAttempt() {
        getSession().setPwdRetry(getSession().getPwdRetry() + 1);
        getSession().setLastLockTime(System.currentTimeMillis());
        passCodeView.reset();
        showInvalidWarning();
    }

    /**
     * Runs after a successful unlock or one-app cancel. The last lock time is left as is; with the
     * count back at 0 it no longer produces a lock.
     */
    private void resetAttempts() {
        getSession().setPwdRetry(0);
        lockMessage.setText("");
        passCodeView.reset();
        passCodeView.setEnabled(true);
        if (keyStore != null && getSession().isFingerprintEnabled()) {
            createKey("default_key", true);
        }
    }

    /**
     * Shows the failure count against maxAttempts, for example 2 of 3, at the top of the screen.
     * The cast expects the snackbar's parent to be a FrameLayout, as the content view it is
     * anchored to is.
     */
    private void showInvalidWarning() {
        Snackbar wanSnackbar =
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.pwd_invalid_warn,
                                getSession().getPwdRetry(),
                                maxAttempts), Snackbar.LENGTH_LONG);
        View view = wanSnackbar.getView();
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        wanSnackbar.show();
    }

    /**
     * Routes a four-digit entry by mode. In the change flow step 2 checks the current passcode,
     * step 3 stores the candidate and step 4 compares it and saves on a match; a mismatch at step
     * 4 leaves mode at 4.
     */
    private void handlePasscodeEntered() {
        switch (mode) {
            case 1:
                if (passCodeView.getPassCodeText().length() == 4) {
                    handlePasswordResult(false);
                }
                break;
            case cancelOneAppMode:
                if (passCodeView.getPassCodeText().length() == 4) {
                    handleOneAppCancel(false);
                }
                break;
            case 2:
                // With no stored passcode there is nothing to verify, so mode moves to step 3
                // without checking this entry.
                if (getSession().getPassword() == null) {
                    mode = 3;
                    return;
                } else {
                    mode = 2;
                    if (passCodeView.getPassCodeText().equals(getSession().getPassword())) {
                        mode = 3;
                        passCodeView.reset();
                        updateLabel();
                    } else {
                        // A wrong current passcode is shown in a dialog and logged but not added
                        // to the retry count, so it never leads to a lockout.
                        UiUtils.showDialog(this, getString(R.string.invalid_pwd_title), getString(R.string.invalid_pwd_text), null, true);
                        passCodeView.reset();
                        analytics.logAction("password_fail");
                    }
                }
                break;
            case 3:
                mode = 4;
                newPassword = passCodeView.getPassCodeText();
                passCodeView.reset();
                updateLabel();
                break;
            case 4:
                // After saving, the success dialog's listener marks the user logged in and
                // finishes with RESULT_OK.
                if (newPassword.equals(passCodeView.getPassCodeText())) {
                    AppPreferences.getInstance(getApplication())
                            .setPassword(newPassword);
                    showPasswordChangedDialog();
                } else {
                    UiUtils.showDialog(this, getString(R.string.pwd_mismatch_title), getString(R.string.pwd_mismatch_text), null, true);
                    analytics.logAction("password_invalid");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode is recomputed on every resume, so returning to this screen restarts a change at
        // step 2, or at step 3 when no passcode is stored.
        if ("com.lorritix.info.app.mobilesafe.CHANGE_PASSWORD".equals(getIntent().getAction())) {
            if (getSession().getPassword() == null) {
                mode = 3;
            } else {
                mode = 2;
            }
        } else if ("com.lorritix.info.app.mobilesafe.AUTH_PASSWORD".equals(getIntent().getAction())) {
            mode = 1;
        } else if ("com.lorritix.info.app.mobilesafe.CANCEL_ONEAPP".equals(getIntent().getAction())) {
            mode = cancelOneAppMode;
        } else {
            // Any other action is not served here: the splash screen opens instead and this screen
            // closes.
            AppUtils.openSplashScreen(this);
            finish();
            return;
        }
        // During a lockout the label is left alone and the fingerprint dialog is not offered.
        if (!updateLockState()) {
            updateLabel();
        }
    }

    /**
     * Public hook that restores the passcode prompt and the forgot link, which updateLabel skips
     * while the fingerprint dialog is shown.
     */
    public void onPasswordDialogClosed() {
        label.setText(R.string.enter_pwd);
        forgotButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back leaves only from step 2, or from step 3 when no passcode is stored yet; step 4 goes
        // back to step 3, and in the unlock and one-app modes back is ignored.
        switch (mode) {
            case 3:
                if (TextUtils.isEmpty(getSession().getPassword())) {
                    super.onBackPressed();
                }
                break;
            case 2:
                super.onBackPressed();
                break;
            case 4:
                mode = 3;
                updateLabel();
                break;
        }
    }

    private void showPasswordChangedDialog() {
        UiUtils.showDialog(this, getString(R.string.pwd_changed_title), getString(R.string.pwd_changed_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences.getInstance(PasswordActivity.this).setLogged(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Sets the prompt for the current mode. In the unlock and one-app modes the fingerprint dialog
     * takes the prompt's place when available; below API 23 the label keeps its layout text.
     */
    private void updateLabel() {
        switch (mode) {
            case cancelOneAppMode:
            case 1:
                if (!showFingerprintIfAvailable()) {
                    //set text for password
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        label.setText(R.string.enter_pwd);
                        forgotButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                label.setText(R.string.enter_pwd);
                forgotButton.setVisibility(View.GONE);
                break;
            case 2:
                label.setText(R.string.enter_current_passwd);
                forgotButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                label.setText(R.string.reenter_pwd);
                forgotButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Passes true so the handlers skip the passcode comparison; in the change-passcode modes it
     * does nothing.
     */
    public void onAuthenticated() {
        switch (mode) {
            case 1:
                handlePasswordResult(true);
                break;
            case cancelOneAppMode:
                handleOneAppCancel(true);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean showFingerprintIfAvailable() {
        // Needs fingerprint enabled, API 23 or higher and a cipher that initialises with
        // default_key; the stored preference, true by default, picks whether the dialog opens on
        // its fingerprint or its password view.
        if (getSession().isFingerprintEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (initCipher()) {
                FingerprintAuthDialog fragment = new FingerprintAuthDialog();
                // Show the fingerprint dialog
                fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                if (prefs.getBoolean(getString(R.string.use_fingerprint_to_authenticate_key), true)) {
                    fragment.setState(FingerprintAuthDialog.DialogMode.FINGERPRINT);
                } else {
                    fragment.setState(FingerprintAuthDialog.DialogMode.PASSWORD);
                }
                fragment.show(getFragmentManager(), FingerprintAuthDialog.class.getSimpleName());
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server to email the current passcode together with the device maker and model and
     * the username. The recipient is the account email, or for premium users the configured
     * notification email when one is set; if the result is empty it becomes DEFAULT.
     */
    private void sendPasswordByMail() {
        String to = getSession().getLoggedUserEmail();
        String confirmMessage = getString(R.string.pwd_sent_to_mail);
        if (getSession().isPremium()) {
            if (!TextUtils.isEmpty(getSession().getNotificationEmail())) {
                to = getSession().getNotificationEmail();
                confirmMessage = getString(R.string.pwd_sent_to_config_mail, to);
            }
        }
        if (TextUtils.isEmpty(to)) {
            to = "DEFAULT";
        }
        StringBuilder body = new StringBuilder(getString(R.string.email_passcode_content,
                Build.MANUFACTURER + " " + Build.MODEL,
                getSession().getLoggedUsername(),
                getSession().getPassword()));
        final String finalConfirmMessage = confirmMessage;
        // The outcome appears as a snackbar: code 0 shows the confirmation naming the recipient,
        // -7 the mail-specific error, and a null response, any other code or an error the general
        // error.
        subscribe(AccountSession.execute(new RuleServiceTask(getSession().getLoginId(),
                to,
                getString(R.string.email_passcode_subject),
                body.toString()).execute(), PasswordActivity.this), new ResultCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response == null) {
                    analytics.logAction("password_forgot_fail");
                    Snackbar.make(rootLayout,
                            getString(R.string.pwd_sent_general_error), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (response.code == 0) {
                    Snackbar.make(rootLayout, finalConfirmMessage,
                            Snackbar.LENGTH_SHORT).show();
                    analytics.logAction("password_forgot_success");
                } else if (response.code == -7) {
                    analytics.logAction("password_forgot_fail");
                    Snackbar.make(rootLayout,
                            getString(R.string.pwd_sent_mail_error), Snackbar.LENGTH_SHORT).show();
                } else {
                    analytics.logAction("password_forgot_fail");
                    Snackbar.make(rootLayout,
                            getString(R.string.pwd_sent_general_error),
                            Snackbar.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                analytics.logAction("password_forgot_fail");
                Snackbar.make(rootLayout, getString(R.string.pwd_sent_general_error),
                        Snackbar.LENGTH_SHORT).show();

            }
        });
        // Logged as soon as the request is subscribed, before any result arrives.
        analytics.logAction("password_forgot_click");
    }

    /**
     * Bound to the forgot link; the email is sent only from the confirmation dialog's click
     * listener.
     */
    @OnClick(R.id.forgot_passcode)
    void handleForgotPasscodeClick() {
        UiUtils.showDialog(this, getString(R.string.pwd_send_confirmation_title), getString(R.string.pwd_send_confirmation_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPasswordByMail();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    void initKeyStore() {
        // A missing keystore, AES generator or AES/CBC/PKCS7 cipher is thrown as a
        // RuntimeException; only failures while loading or creating keys fall back to turning
        // fingerprint off.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // A new fingerprint invalidates the key, which is made again only on an unlock
            // (resetAttempts), so the new finger needs the passcode first.
            keyStore.load(null);
            if (!keyStore.containsAlias("default_key")) {
                createKey("default_key", true);
            }
            // This second key is created with invalidation off, so a new enrolment leaves it
            // usable; it is generated again on every setup.
            createKey("key_not_invalidated", false);
        } catch (Exception e) {
            // Any failure above, including a RuntimeException from createKey, turns fingerprint
            // off in the session and tells the user with a snackbar.
            getSession().disableFingerprint();
            showSnackbar(rootLayout, getString(R.string.pwd_disable_bottom_message), null, null);
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Only applied on API level 24 and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Keystore and parameter failures are rethrown unchecked; during setup initKeyStore's
        // catch handles them.
        try {
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // setInvalidatedByBiometricEnrollment is only available from API level 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(23)
    private boolean initCipher() {
        // Loads default_key and initialises the shared cipher for encryption. InvalidKeyException,
        // which covers a key invalidated by a new enrolment, returns false so the passcode pad is
        // used instead; other keystore errors are thrown.
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }
}
