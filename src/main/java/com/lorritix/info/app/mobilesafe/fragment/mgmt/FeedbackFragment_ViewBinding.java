/*
 * Binds FeedbackFragment's text field and wires the reset and send buttons to its reset and
 * sendFeedback methods, after the base class bindings run through super. Each button view is kept
 * in a field. The listeners are debouncing, so clicks arriving in quick succession are dropped
 * rather than sending twice.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class FeedbackFragment_ViewBinding extends com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding {
    private com.lorritix.info.app.mobilesafe.fragment.mgmt.FeedbackFragment target;

    private View resetButtonView;

    private View sendButtonView;

    public FeedbackFragment_ViewBinding(final com.lorritix.info.app.mobilesafe.fragment.mgmt.FeedbackFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Throws if feedback_text is missing or is not an EditText.
        target.feedbackView = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedbackView'", EditText.class);
        // The method-name string is used only in the error message when button_reset is absent.
        view = Utils.findRequiredView(source, R.id.button_reset, "method 'reset'");
        resetButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.reset();
            }
        });
        // Throws if button_send is missing, so the layout must provide both buttons.
        view = Utils.findRequiredView(source, R.id.button_send, "method 'sendFeedback'");
        sendButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.sendFeedback();
            }
        });
    }

}
