/*
 * UI helpers shared by the app's activities. They manage a single progress dialog held in a static
 * field, build alert dialogs with optional buttons, and swap fragments in the content frame under
 * tags equal to their simple class names. They also launch the password, dashboard and
 * accessibility-settings screens and check whether an accessibility service is enabled.
 * getOrCreateFragment and showFragment use the same simple-name tag, which lets a fragment shown
 * earlier be found again.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.activity.PasswordActivity;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.BaseBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.mdm.DeviceAdminManager;
import com.knowhowprotector.R;

import java.util.List;

public class UiUtils {

    /**
     * One dialog is shared by the whole app: showProgress creates it, and hideProgress dismisses
     * it and clears the reference.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(FragmentActivity activity) {
        // A second call while the dialog is showing does nothing, so nested calls do not stack
        // dialogs. One hideProgress then closes it for all callers.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = ProgressDialog.show(activity, null, null, false, true);
        // The transparent background and custom layout leave only the progress_bar layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.setContentView(R.layout.progress_bar);
        progressDialog.show();

    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showDialog(FragmentActivity activity, String title, String message, DialogInterface.OnClickListener positiveListener,
                                  boolean okOnly) {
        showDialog(activity, title, message, positiveListener, okOnly, null, null, null);
    }

    public static void showDialog(FragmentActivity activity, String title, String message, DialogInterface.OnClickListener positiveListener) {
        showDialog(activity, title, message, positiveListener, false, null, null, null);
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so a button is the only way to
     * close it. Null button labels fall back to the ok and cancel strings. okOnly leaves out the
     * negative button and ignores its label and listener.
     */
    public static void showDialog(final FragmentActivity activity, String title, String message, final DialogInterface.OnClickListener positiveListener,
                                  boolean okOnly, String positiveButtonLabel, String negativeButtonLabel, final DialogInterface.OnClickListener negativeListener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);

        TextView messageText = (TextView) dialog.getWindow().findViewById(android.R.id.message);

        TextView alertTitle = (TextView) dialog.getWindow().findViewById(R.id.alertTitle);

        String positiveLabelAfterDefaults = null;
        if (positiveButtonLabel == null) {
            positiveLabelAfterDefaults = activity.getString(R.string.ok);
        } else {
            positiveLabelAfterDefaults = positiveButtonLabel;
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                positiveLabelAfterDefaults, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs first and the dialog is then dismissed,
                        // whether or not a listener was given.
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });

        if (!okOnly) {
            String negativeLabelAfterDefaults = null;
            if (negativeButtonLabel == null) {
                negativeLabelAfterDefaults = activity.getString(R.string.cancel);
            } else {
                negativeLabelAfterDefaults = negativeButtonLabel;
            }

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabelAfterDefaults,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (negativeListener != null) {
                                negativeListener.onClick(dialog, which);
                            }
                            dialog.dismiss();
                        }
                    }
            );
        }
        dialog.show();
    }

    private static Fragment findFragment(FragmentActivity activity, Class clazz) {
        // Looks the fragment up by its simple class name, the same tag that showFragment assigns.
        return activity.getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
    }

    public static void underlineText(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * An existing instance is reused. Otherwise one is created by reflection, which needs a public
     * no-argument constructor; any failure gives null. A new instance is returned without being
     * added to the activity.
     */
    public static Fragment getOrCreateFragment(FragmentActivity activity, Class clazz) {
        Fragment frag = findFragment(activity, clazz);
        if (frag == null) {
            try {
                frag = (Fragment) clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return frag;
    }

    public static void showFragment(FragmentActivity activity, Fragment fragment) {
        showFragment(activity, fragment, true);
    }

    public static void showTechnicalError(FragmentActivity activity) {
        // Shows the dialog with only the ok button and an empty listener, so the button just
        // closes the dialog.
        UiUtils.showDialog(activity, activity.getString(R.string.technical_error_title),
                activity.getString(R.string.technical_error_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                true);
    }

    public static void showFragment(FragmentActivity activity, Fragment fragment, boolean withStack) {
        // Replaces whatever is in content_frame. With withStack set, back returns to the previous
        // fragment. The options menu is refreshed so it can match the new fragment.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                fragment, fragment.getClass().getSimpleName());
        if (withStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        fragmentTransaction.commit();
        activity.invalidateOptionsMenu();
    }

    public static void requestDeviceAdmin(BaseActivity activity) {
        DeviceAdminManager.getInstance().requestAdmin(activity);
    }

    public static void openAccessibilitySettings(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Request code 0 is what the activity receives in onActivityResult; any failure to
            // open the settings screen is ignored.
            final int ACTION_ACCESSIBILITY_SETTINGS = 0;
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                    ACTION_ACCESSIBILITY_SETTINGS);
        } catch (Exception e) {
        }
    }

    public static void showBottomSheet(Fragment fragment, BaseBottomSheetFragment bottomSheet) {
        // The bottom sheet is tagged with its simple class name in the hosting activity's fragment
        // manager, not in the fragment's child manager.
        bottomSheet.show(fragment.getActivity().getSupportFragmentManager(), bottomSheet.getClass().getSimpleName());
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServices =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        boolean isEnabled = false;
        for (AccessibilityServiceInfo s : accessibilityServices) {
            // Matching is a substring test on the service id, so any enabled service whose id
            // contains "AppService" counts.
            if (s.getId().contains("AppService")) {
                isEnabled = true;
                break;
            }
        }
        return isEnabled;
    }

    public static void startPasswordAuth(BaseActivity activity) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.setAction("com.lorritix.info.app.mobilesafe.AUTH_PASSWORD");
        // The activity action selects authentication mode, and request code 1 identifies the
        // result in onActivityResult. openPasswordAuth starts the same action without waiting for
        // a result.
        activity.startActivityForResult(intent, 1);
    }

    public static void startPasswordChange(FragmentActivity activity) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.setAction("com.lorritix.info.app.mobilesafe.CHANGE_PASSWORD");
        activity.startActivity(intent);
    }

    public static void openPasswordAuth(FragmentActivity activity) {
        Intent passwordIntent = new Intent(activity, PasswordActivity.class);
        passwordIntent.setAction("com.lorritix.info.app.mobilesafe.AUTH_PASSWORD");
        activity.startActivity(passwordIntent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void openDashboard(FragmentActivity activity) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, so back from the
        // dashboard does not return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
