/*
 * Butter Knife binding for LoginActivity: it looks up the sign-in button, stores it in
 * googleSignInButton and sends its taps to handleGoogleSignInButtonClick.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;
import com.knowhowprotector.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View googleSignInView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.google_sign_in, "field 'googleSignInButton' and method 'handleGoogleSignInButtonClick'");
    target.googleSignInButton = Utils.castView(view, R.id.google_sign_in, "field 'googleSignInButton'", SignInButton.class);
    googleSignInView = view;
    // The debouncing listener ignores a tap that follows another too closely, so a quick double
    // tap does not start the sign-in intent twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleGoogleSignInButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws; the button field and its listener are both cleared so the view no
    // longer reaches the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.googleSignInButton = null;

    googleSignInView.setOnClickListener(null);
    googleSignInView = null;
  }
}
