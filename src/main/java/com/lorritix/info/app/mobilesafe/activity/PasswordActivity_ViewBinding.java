/*
 * Connects PasswordActivity's annotated fields to views in its layout and routes clicks on the
 * forgot link to handleForgotPasscodeClick; unbind reverses this and may run only once.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

import in.arjsna.passcodeview.PassCodeView;

public class PasswordActivity_ViewBinding implements Unbinder {
    private PasswordActivity target;

    private View forgotView;

    public PasswordActivity_ViewBinding(final PasswordActivity target, View source) {
        this.target = target;

        // Each lookup throws when the layout lacks the id or the view has another type, so a
        // layout mismatch shows up at bind time.
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.label_password, "field 'label'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.forgot_passcode, "field 'forgotButton' and method 'handleForgotPasscodeClick'");
        target.forgotButton = Utils.castView(view, R.id.forgot_passcode, "field 'forgotButton'", TextView.class);
        // The view is kept so unbind can remove its listener; the debouncing listener drops repeat
        // clicks that arrive in quick succession.
        forgotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleForgotPasscodeClick();
            }
        });
        target.lockMessage = Utils.findRequiredViewAsType(source, R.id.lock_message, "field 'lockMessage'", TextView.class);
        target.passCodeView = Utils.findRequiredViewAsType(source, R.id.pass_code_view, "field 'passCodeView'", PassCodeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordActivity target = this.target;
        // A second unbind throws; target is cleared first so the fields below are nulled only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootLayout = null;
        target.label = null;
        target.forgotButton = null;
        target.lockMessage = null;
        target.passCodeView = null;

        forgotView.setOnClickListener(null);
        forgotView = null;
    }
}
