/*
 * Screen that lets the user pin a single app: the chosen package is kept in AppPreferences,
 * mirrored in a notification, and shown with its icon and label. The switch, allow, block and
 * floating buttons all route to handleOneAppSwitch(). That method turns the mode off when
 * modeEnabled is true and otherwise opens OneAppPickerFragment through handleEdit(). The picker
 * reports back through pickerListener, which calls selectApp(), and disableOneAppMode() undoes the
 * same steps. modeEnabled is the shared flag that picks between these paths, and it is rebuilt
 * from the stored package on every onResume().
 */
package com.lorritix.info.app.mobilesafe.fragment.oneapp;

import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.lorritix.info.app.mobilesafe.model.AppItem;
import com.knowhowprotector.R;
import tourguide.tourguide.ChainTourGuide;

public class OneAppFragment extends BaseFragment {

    @BindView(R.id.one_app_switch)
    CheckedTextView oneAppSwitch;
    @BindView(R.id.app_selected_layout)
    RelativeLayout appSelectedLayout;
    @BindView(R.id.imageView)
    ImageView icon;
    @BindView(R.id.appName)
    TextView appName;
    @BindView(R.id.app_edit)
    TextView appEdit;
    @BindView(R.id.allow_button)
    TextView allowButton;
    @BindView(R.id.block_button)
    TextView blockButton;
    @BindView(R.id.one_app_enable_button)
    FloatingActionButton enableOneAppButton;
    /**
     * True while a package is pinned. It decides whether a tap turns the mode off or opens the
     * picker, and whether help includes the edit step.
     */
    boolean modeEnabled;
    /**
     * Receives the picker's result when the picker is destroyed; a null app means the user left
     * the picker without tapping an entry.
     */
    private OneAppPickerFragment.OnAppSelectedListener pickerListener = new OneAppPickerFragment.OnAppSelectedListener() {

        @Override
        public void onAppSelected(AppItem app) {
            if (app == null) {
                // The "app needed" dialog appears only when nothing is stored yet, so backing out
                // of the picker while an app is already pinned stays silent.
                if (TextUtils.isEmpty(AppPreferences.getInstance(getContext()).getOneAppMode()))
                    UiUtils.showDialog(getActivity(), getString(R.string.app_needed_title), getString(R.string.app_needed_text), null, true);
            } else
                selectApp(app);
        }
    };

    @Override

    protected int getLayoutId() {
        return R.layout.fragment_one_app;
    }

    @Override
    public void onViewReady() {
        setToolbarTitle(getString(R.string.one_app_mode_title));
        // Required for the help menu built in onCreateOptionsMenu() to appear for this fragment.
        setHasOptionsMenu(true);
        // This is only a starting value. The onResume() override below resets modeEnabled from the stored
        // package.
        modeEnabled = AppUtils.getAllowedFlag(getArguments());
        updateButtons(modeEnabled);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_app_help, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void showHelp() {
        ChainTourGuide allowStep = createShowcase(getString(R.string.help_oneapp_allow_button), allowButton);
        ChainTourGuide blockStep = createShowcase(getString(R.string.help_oneapp_block_button), blockButton);
        // The edit link sits inside appSelectedLayout, which is visible only while the mode is on,
        // so its tour step is added only in that case.
        if (!modeEnabled) {
            showSequence(new ChainTourGuide[]{allowStep, blockStep});
        } else {
            ChainTourGuide editStep = createTopShowcase(getString(R.string.help_oneapp_edit), appEdit);
            showSequence(new ChainTourGuide[]{allowStep, blockStep, editStep});
        }
    }

    @OnClick(R.id.allow_button)
    public void handleAllowClick() {
        handleOneAppSwitch();
    }

    /**
     * Colours mark the active choice. For true, allow gets access_color, block goes light and the
     * floating enable button hides. For false, block gets block_color, allow goes light and the
     * enable button is shown.
     */
    private void updateButtons(boolean allowEnabled) {
        if (allowEnabled) {
            allowButton.setBackgroundColor(getResources().getColor(R.color.access_color));
            blockButton.setBackgroundColor(getResources().getColor(R.color.text_color_light));
            enableOneAppButton.setVisibility(View.GONE);
        } else {
            blockButton.setBackgroundColor(getResources().getColor(R.color.block_color));
            allowButton.setBackgroundColor(getResources().getColor(R.color.text_color_light));
            enableOneAppButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Block behaves exactly like allow: both toggle through handleOneAppSwitch(), so a tap on
     * either flips the current mode rather than setting a fixed one.
     */
    @OnClick(R.id.block_button)
    public void handleBlockClick() {
        handleOneAppSwitch();
    }

    /**
     * Stores the package and posts the notification. The onResume() override also calls this with the
     * already stored package, which writes the same value again.
     */
    private void selectApp(AppItem item) {
        modeEnabled = true;
        updateButtons(modeEnabled);
        icon.setImageDrawable(item.icon);
        appName.setText(item.label);
        appSelectedLayout.setVisibility(View.VISIBLE);
        updateButtons(modeEnabled);
        UiUtils.underlineText(appEdit);
        oneAppSwitch.setChecked(true);
        AppPreferences.getInstance(getContext()).setOneAppMode(item.packageName);
        NotificationHelper.showOneAppNotification(item.packageName);
    }

    private void disableOneAppMode() {
        modeEnabled = false;
        updateButtons(modeEnabled);
        appSelectedLayout.setVisibility(View.GONE);
        // Storing null clears the choice, so the next onResume() finds an empty package and keeps
        // the mode off.
        AppPreferences.getInstance(getContext()).setOneAppMode(null);
        oneAppSwitch.setChecked(false);
        NotificationHelper.cancelOneAppNotification();
    }

    @OnClick(R.id.app_edit)
    public void handleEdit() {
        // With the safe off, the picker is not opened directly. The snackbar action first sends
        // the user to accessibility settings if the service is off; only when the service is on
        // does it turn the safe on and open the picker. After the settings detour, the user must
        // tap again.
        if (!getPrefManager().isSafeEnabled()) {
            showSnackbar(getString(R.string.app_disabled_bottom_label), getString(R.string.text_enable), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!UiUtils.isAccessibilityServiceEnabled(getContext()))
                        UiUtils.openAccessibilitySettings(getActivity());
                    else {
                        getPrefManager().setSafeEnabled(true);
                        UiUtils.showFragment(getActivity(), new OneAppPickerFragment().setListener(pickerListener), true);
                    }
                }
            });
        } else
            UiUtils.showFragment(getActivity(), new OneAppPickerFragment().setListener(pickerListener), true);
    }

    @OnClick(R.id.one_app_enable_button)
    public void handleEnableButtonClick() {
        // The floating button is visible only while the mode is off, so this path normally ends in
        // handleEdit() and opens the picker.
        handleAllowClick();
    }

    @OnClick(R.id.one_app_switch)
    public void handleOneAppSwitch() {
        if (modeEnabled)
            disableOneAppMode();
        else
            handleEdit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore the stored app only while the safe is enabled
        String oneAppMode = AppPreferences.getInstance(getContext()).getOneAppMode();
        // Any other case goes to disableOneAppMode(), which also erases the stored package and
        // cancels the notification. That includes a stored package while the safe is disabled.
        if (!TextUtils.isEmpty(oneAppMode) && getPrefManager().isSafeEnabled())
            selectApp(new AppItem(oneAppMode, InstalledApps.getAppLabelForPackage(oneAppMode), InstalledApps.getAppIcon(InstalledApps.getApplicationInfo(oneAppMode)), true));
        else
            disableOneAppMode();
    }
}
