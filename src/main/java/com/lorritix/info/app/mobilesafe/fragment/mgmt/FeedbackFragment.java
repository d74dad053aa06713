/*
 * A screen where the user types feedback that is sent by email in the background. Sending first
 * checks the network, then rejects empty text. It then builds the message from the device maker
 * and model, app version, typed text and stored user and status details, and queues it on a shared
 * executor. After queuing it confirms with a snackbar and leaves the screen. A reset button clears
 * the typed text.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.task.FeedbackEmailTask;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

public class FeedbackFragment extends com.lorritix.info.app.mobilesafe.fragment.BaseFragment {

    @BindView(R.id.feedback_text)
    EditText feedbackView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onViewReady() {
        setToolbarTitle(getString(R.string.feedback_title));
    }

    @OnClick
    void reset() {
        feedbackView.setText("");
    }

    @OnClick
    void sendFeedback() {
        // When offline, a dialog is shown and the method returns before the text is validated, so
        // nothing is queued.
        if (!AppUtils.isNetworkConnected(getContext())) {
            UiUtils.showDialog(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_text), null, true);
            return;
        }

        // Empty or null text shows an invalid-input snackbar and keeps the user on the screen.
        if (TextUtils.isEmpty(feedbackView.getText())) {
            showSnackbar(getString(R.string.string_invalid_input), null, null);
        } else {

            String subject = getString(R.string.feedback_subject);

            // Format arguments in order are device, app version, feedback text, user details and
            // status details, and the string resource must consume them in that order.
            String content = getString(R.string.feedback_content, Build.MANUFACTURER + " " + Build.MODEL,
                    getPrefManager().getAppVersion(), feedbackView.getText().toString(),
                    getPrefManager().getUserDetails(), getPrefManager().getStatusDetails());

            // The task runs on the executor, so the success snackbar and back navigation happen
            // without waiting for the email to finish.
            AppStateStore.getExecutor().execute(new FeedbackEmailTask(subject, content, "support@helpdesk.example"));
            showSnackbar(getString(R.string.feedback_success_message), null, null);
            // Leaves the screen once the task is queued.
            getActivity().onBackPressed();
        }

    }
}
