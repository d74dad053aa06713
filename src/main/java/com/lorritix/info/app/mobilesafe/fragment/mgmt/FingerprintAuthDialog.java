/*
 * Runs a sign-in dialog for PasswordActivity that waits for a fingerprint through
 * FingerprintHelper and also accepts a typed password. The host activity, input manager and
 * preferences are captured in onAttach. setState and setCryptoObject must be called before the
 * dialog is shown. onCreateView builds the helper, onResume starts listening only in FINGERPRINT
 * mode, and onPause always stops it. Helper callbacks come back here: success reports to the
 * activity and closes the dialog, and an error cancels. Every exit goes through the guarded
 * dismiss override.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.PasswordActivity;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.util.FingerprintHelper;
import com.knowhowprotector.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthDialog extends DialogFragment
        implements TextView.OnEditorActionListener, FingerprintHelper.FingerprintListener {

    private CheckBox useFingerprintCheck;
    private TextView passwordDescription;
    private EditText passwordField;
    private Button secondaryButton;
    private TextView enrolledDescription;
    private View backupContainer;
    private FingerprintHelper fingerprintHelper;
    private Button cancelButton;
    private View fingerprintContainer;

    private PasswordActivity activity;
    /**
     * Chosen by the caller before display. It decides what the secondary button does and whether
     * onResume starts the sensor, and verifyPassword sets it back to FINGERPRINT after a new key
     * is created.
     */
    private DialogMode state = DialogMode.FINGERPRINT;
    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;
    /**
     * Set through setCryptoObject and handed to startListening on every resume while in
     * FINGERPRINT mode.
     */
    private FingerprintManager.CryptoObject cryptoObject;

    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            inputMethodManager.showSoftInput(passwordField, 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps state and cryptoObject across activity re-creation, and
        // onAttach then refreshes the activity reference.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.sign_in));
        View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        secondaryButton = (Button) view.findViewById(R.id.second_dialog_button);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In FINGERPRINT mode this button gives up on the sensor and closes through
                // cancelFingerprintAuth; in any other mode it submits the typed password.
                if (state == DialogMode.FINGERPRINT) {
                    cancelFingerprintAuth();
                } else {
                    verifyPassword();
                }
            }
        });

        fingerprintContainer = view.findViewById(R.id.fingerprint_container);
        backupContainer = view.findViewById(R.id.backup_container);
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        passwordDescription = (TextView) view.findViewById(R.id.password_description);
        useFingerprintCheck = (CheckBox) view.findViewById(R.id.use_fingerprint_in_future_check);
        enrolledDescription = (TextView) view.findViewById(R.id.new_fingerprint_enrolled_description);

        // Needs the activity's FingerprintManager, so onAttach must already have run. The icon and
        // status views are passed in for the helper to update, and this dialog receives its
        // callbacks.
        fingerprintHelper = new FingerprintHelper(
                activity.getSystemService(FingerprintManager.class),
                (ImageView) view.findViewById(R.id.fingerprint_icon),
                (TextView) view.findViewById(R.id.fingerprint_status), this);
        // Applied only once, when the view is created, so a setState call made later does not
        // change what is shown.
        updateViewsForState();

        // If fingerprint authentication is not available, stop listening and close the dialog.
        if (!fingerprintHelper.isFingerprintAuthAvailable()) {
            cancelFingerprintAuth();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listening starts only in this mode, but the matching stopListening in onPause runs in
        // every mode.
        if (state == DialogMode.FINGERPRINT) {
            fingerprintHelper.startListening(cryptoObject);
        }
    }

    public void setState(DialogMode state) {
        this.state = state;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the sensor whenever the dialog leaves the foreground, so each resume starts a
        // fresh listen.
        fingerprintHelper.stopListening();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PasswordActivity, because any other activity makes this cast throw
        // ClassCastException.
        activity = (PasswordActivity) getActivity();
        inputMethodManager = context.getSystemService(InputMethodManager.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }


    /**
     * Stops the sensor first, then notifies the activity, then closes. The activity is told even
     * when the guard in dismiss skips the close.
     */
    private void cancelFingerprintAuth() {
        fingerprintHelper.stopListening();
        activity.onPasswordDialogClosed();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Skips closing when the fragment is detached, has no FragmentManager or its activity is
        // finishing. Callbacks that arrive after teardown therefore do nothing.
        if (getFragmentManager() != null && getActivity() != null &&
                isAdded() && !isDetached() && !getActivity().isFinishing()) {
            super.dismiss();
        }
    }

    private void verifyPassword() {
        // Empty text returns without closing, so the dialog stays open for another attempt.
        if (!isPasswordEntered(passwordField.getText().toString())) {
            return;
        }
        // Only this mode compares the text against the stored password, and a mismatch returns
        // silently. In other modes any non-empty text is cleared and the dialog closes.
        if (state == DialogMode.NEW_FINGERPRINT_ENROLLED) {

            if (!passwordField.getText().toString().equals(AppPreferences.getInstance(activity).getPassword())) {
                return;
            }
            // The checkbox choice is saved whether it is checked or not.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                    useFingerprintCheck.isChecked());
            editor.apply();

            // A new key is created, and the mode returns to FINGERPRINT, only when the box is
            // checked.
            if (useFingerprintCheck.isChecked()) {
                activity.createKey("default_key", true);
                state = DialogMode.FINGERPRINT;
            }
        }
        passwordField.setText("");
        dismiss();
    }

    private boolean isPasswordEntered(String pass) {
        return pass.length() > 0;
    }

    /**
     * Shows the fingerprint views when the dialog is in fingerprint mode.
     */
    private void updateViewsForState() {
        switch (state) {
            case FINGERPRINT:
                cancelButton.setText(R.string.cancel);
                secondaryButton.setText(R.string.use_password);
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Go action submits the same way as the secondary button. Other actions
        // return false so the default handling goes on.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            verifyPassword();
            return true;
        }
        return false;
    }

    @Override
    public void onAuthenticationSucceeded() {
        // Unlike cancelFingerprintAuth, this path does not call onPasswordDialogClosed.
        activity.onAuthenticated();
        dismiss();
    }

    @Override
    public void onAuthenticationError() {
        // Any error from the helper ends fingerprint sign-in the same way as pressing the
        // secondary button.
        cancelFingerprintAuth();
    }

    public enum DialogMode {
        FINGERPRINT, NEW_FINGERPRINT_ENROLLED, PASSWORD
    }

}
