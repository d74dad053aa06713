/*
 * Sign-in screen built on Google Sign-In through a GoogleApiClient created in onCreate. A tap
 * starts the sign-in intent with request code 0; onActivityResult turns the returned intent into a
 * result, and on success the name and email go into userProfile, the session is marked logged in,
 * the config is saved and the dashboard opens in place of this screen. A stored login id bypasses
 * the button and routes straight to the start screen.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.model2.PickerOptions;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.SyncHelper;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.knowhowprotector.R;

public class LoginActivity extends BaseActivity {

    /**
     * Zero is the only request code onActivityResult treats as a sign-in result.
     */
    final private int signInRequestCode = 0;

    GoogleApiClient googleApiClient;
    /**
     * Holds the account's given name, family name and email between handleSignInResult and
     * onLoginSuccess.
     */
    PickerOptions userProfile = new PickerOptions();

    @BindView(R.id.google_sign_in)
    SignInButton googleSignInButton;

    boolean signingIn;
    /**
     * Shown whenever the auto-managed client fails to connect; the dialog has no click handler.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            UiUtils.showDialog(LoginActivity.this, getString(R.string.login_connection_error_title), getString(R.string.login_connection_error_text), null, true);
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties the client to this activity's lifecycle, and email is requested so
        // getEmail can return it after sign-in.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, connectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        googleApiClient.connect();

    }

    private void onLoginSuccess() {
        AccountSession.getInstance(this).onLoggedIn();
        // The serial and the three profile values are saved together; this reads userProfile, so
        // handleSignInResult must fill it before calling here.
        SyncHelper.saveConfig(SyncHelper.getSerial(), userProfile.givenName, userProfile.familyName, userProfile.email);
        analytics.logEvent("login_service_success");
        setResult(Activity.RESULT_OK);
        // The dashboard is opened before this activity finishes, so back from the dashboard does
        // not return to login.
        UiUtils.openDashboard(this);
        finish();
    }


    private void showGoogleLoginError() {
        UiUtils.showDialog(this, getString(R.string.google_login_error_title), getString(R.string.google_login_error_text), null, true);
        analytics.logEvent("login_google_error");
    }

    @Override
    public void afterCreate() {
        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        if (!TextUtils.isEmpty(getSession().getLoginId())) {
            routeToStartScreen();
        }
    }

    @OnClick(R.id.google_sign_in)
    public void handleGoogleSignInButtonClick() {
        UiUtils.showProgress(this);
        signingIn = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, signInRequestCode);
        analytics.logEvent("login_google_click");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        // Runs for every request code, so the progress shown on the button tap is hidden whatever
        // the result.
        UiUtils.hideProgress();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result or a failed one, such as a cancelled sign-in, leads to the error dialog
        // and nothing is stored.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            userProfile.givenName = acct.getGivenName();
            userProfile.familyName = acct.getFamilyName();
            userProfile.email = acct.getEmail();

            userProfile.selectedMode = userProfile.modeOff;
            onLoginSuccess();
            analytics.logEvent("login_google_success");
        } else {
            showGoogleLoginError();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


}
