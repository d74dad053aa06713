/*
 * Three buttons each launch one setup screen, and onResume disables those whose condition already
 * holds. Each condition is read fresh from the accessibility state, the stored passcode or the
 * device admin status. The finish button stores the setup-completed flag and goes back, whatever
 * state the steps are in.
 */
package com.lorritix.info.app.mobilesafe.fragment.setup;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.mdm.DeviceAdminManager;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

/**
 * Setup steps, one button each: enable the accessibility service, set a passcode and make the app
 * a device admin. Each step opens the matching system or passcode screen; a step that is done is
 * disabled when the user comes back. Finishing marks setup completed and leaves the screen.
 */
public class OnboardingStepperFragment extends BaseFragment {

    Button serviceStep;
    Button passcodeStep;
    Button adminStep;
    Button finishButton;

    @Override
    protected void onViewReady() {
        setToolbarTitle(getString(R.string.onboarding_title));

        serviceStep = (Button) contentView.findViewById(R.id.onboarding_service);
        passcodeStep = (Button) contentView.findViewById(R.id.onboarding_passcode);
        adminStep = (Button) contentView.findViewById(R.id.onboarding_admin);
        finishButton = (Button) contentView.findViewById(R.id.onboarding_finish);

        // Clicks only open the screens; whether a step is done is checked on the next onResume.
        serviceStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.openAccessibilitySettings(getActivity());
            }
        });
        passcodeStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.startPasswordChange(getActivity());
            }
        });
        adminStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be a BaseActivity.
                UiUtils.requestDeviceAdmin((BaseActivity) getActivity());
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before onBackPressed, so the flag is stored even though the screen leaves
                // right after.
                getPrefManager().setSetupCompleted(true);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Runs again when the user returns from a settings screen, so finished steps show as done.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Enabled only while the accessibility service is off.
        serviceStep.setEnabled(!UiUtils.isAccessibilityServiceEnabled(getContext()));
        // Enabled only while no passcode is stored.
        passcodeStep.setEnabled(TextUtils.isEmpty(getPrefManager().getPassword()));
        // Enabled only while the app is not an active device admin.
        adminStep.setEnabled(!DeviceAdminManager.getInstance().isAdminActive());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the app name on the toolbar that onViewReady retitled.
        setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onboarding_stepper;
    }
}
