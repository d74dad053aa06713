/*
 * Shows a bottom sheet for editing a per-package Rule, with three ViewFlipper pages: a daily time
 * window, a usage limit and a usage alert. initViews reads the target package, the allowed flag
 * and an optional existing Rule from the fragment arguments. It then fills the fields of the page
 * that matches the rule's type and shows that page. Value fields are filled through NumberPicker
 * and TimePickerDialog dialogs. Each OK button checks its page, builds a new Rule and passes it,
 * together with the rule the sheet opened with, to the RuleListener before dismissing; each cancel
 * button only dismisses.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

import java.util.Arrays;

public class AppConfigBottomSheetFragment extends BaseBottomSheetFragment {

    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigationView;
    @BindView(R.id.view_flipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.allow_from_time)
    EditText allowFromTime;
    @BindView(R.id.allow_to_time)
    EditText allowToTime;
    @BindView(R.id.usage_hour)
    EditText usageHour;
    @BindView(R.id.usage_count)
    EditText usageCount;
    @BindView(R.id.usage_day)
    EditText usageDay;
    @BindView(R.id.alert_usage_hour)
    EditText alertUsageHour;
    @BindView(R.id.alert_usage_count)
    EditText alertUsageCount;
    @BindView(R.id.allow_label)
    TextView allowLabel;
    /**
     * Set through setListener. When it is null, every OK button does nothing and the sheet stays
     * open.
     */
    private RuleListener listener;
    private String targetPackage;
    /**
     * Read from the arguments. It decides the time-window label, whether the navigation is
     * visible, and which callback the time-window OK uses.
     */
    private boolean allowed;
    /**
     * The rule from the "RULE" argument, or null. Every OK passes it unchanged as the second
     * callback argument, and initViews clears it when its type matches no page.
     */
    Rule rule;

    public AppConfigBottomSheetFragment() {

    }

    /**
     * Both callbacks receive the newly built rule first and the rule this sheet was opened with,
     * which may be null, second.
     */
    public interface RuleListener {
        void onRuleSaved(Rule saveRule, Rule deleteRule);

        void onRuleUpdated(Rule updateRule,Rule deleteRule);
    }

    /**
     * Switches the flipper page to match the tapped navigation item, choosing the slide direction
     * by comparing page indexes.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int index = indexOfItem(item);

            // Returning false for the page already shown leaves the navigation selection unchanged
            // and skips the animation.
            if (index == viewFlipper.getDisplayedChild()) {
                return false;
            }

            // Example: on page 0, tapping the third item (index 2) gives 0 − 2 = −2 ≤ 0, so the
            // new page slides in from the right. Going back from page 2 to 0 gives 2 > 0, so it
            // slides in from the left.
            if (isMovingForward(item)) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.enter_from_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.exit_to_left));
            } else {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.enter_from_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.exit_to_right));
            }
            // setDisplayedChild plays the in and out animations that were just set.
            viewFlipper.setDisplayedChild(index);
            return true;
        }

        // Maps an item to a page by matching its title against menuTitles, so the titles must
        // follow the flipper's child order. An unmatched title falls back to page 0.
        private int indexOfItem(MenuItem item) {
            for (int i = 0; i < menuTitles.length; i++) {
                if (menuTitles[i].equals(item.getTitle().toString())) {
                    return i;
                }
            }
            return 0;
        }

        private boolean isMovingForward(MenuItem item) {
            int index = indexOfItem(item);
            return viewFlipper.getDisplayedChild() - index <= 0;
        }

    };
    /**
     * Filled in initViews. The navigation listener reads it, so no item selection can be handled
     * correctly before initViews runs.
     */
    String[] menuTitles;

    /**
     * Returns this so the call can be chained after construction.
     */
    public AppConfigBottomSheetFragment setListener(RuleListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void initViews() {

        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        // The order here must mirror the flipper children: time window, usage limit, alert.
        menuTitles = new String[]{getString(R.string.menu_time_inbetween), getString(R.string.menu_usage_limit), getString(R.string.menu_alert)};
        targetPackage = AppUtils.getKnowHowExtra(getArguments());
        allowed = AppUtils.getAllowedFlag(getArguments());

        if (TextUtils.isEmpty(targetPackage)) {
            AppUtils.getScreenWidth(getActivity());
        }

        // Null when the arguments hold no "RULE" entry, in which case the fields start empty.
        rule = (Rule) getArguments().getSerializable("RULE");

        // Without the allowed flag only the time-window page is offered. INVISIBLE hides the
        // navigation but keeps its space in the layout.
        if (!allowed) {
            allowLabel.setText(getString(R.string.block_everyday_between));
            bottomNavigationView.setVisibility(View.INVISIBLE);
        } else {
            // For this package only the alert menu item is removed; the alert page itself stays in
            // the flipper.
            if ("com.knowhowprotector".equals(targetPackage)) {
                bottomNavigationView.getMenu().removeItem(R.id.menu_alert);
            }
        }

        if (rule != null) {
            // Each type reads inputA to inputC in the same order its OK handler writes them, so
            // these reads must stay in step with the Rule constructors below.
            switch (rule.type) {
                case
                        BETWEEN:
                    allowFromTime.setText(rule.inputA);
                    allowToTime.setText(rule.inputB);
                    viewFlipper.setDisplayedChild(0);

                    break;
                case
                        USAGE:
                    usageCount.setText(rule.inputA);
                    usageHour.setText(rule.inputB);
                    usageDay.setText(rule.inputC);
                    viewFlipper.setDisplayedChild(1);

                    break;
                case
                        ALERT:
                    alertUsageCount.setText(rule.inputA);
                    alertUsageHour.setText(rule.inputB);
                    viewFlipper.setDisplayedChild(2);
                    break;
                // Any other type leaves the fields empty and drops the rule, so the listener later
                // receives null as its second argument.
                default:
                    rule = null;
                    break;
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_config_bottom;
    }

    @OnClick
    public void handleAllowFromTimeClick() {
        // The start-time picker always opens at 00:00, whatever the field already holds.
        showTimePicker(allowFromTime, 0, 0);
    }

    @OnClick
    public void handleAllowToTimeClick() {
        // The first element of parseTime's result is used as the hour and the second as the
        // minute, so the end-time picker opens at the chosen start time.
        if (!TextUtils.isEmpty(allowFromTime.getText().toString()))

        {
            int startTime[] = AppUtils.parseTime(allowFromTime.getText().toString());
            showTimePicker(allowToTime, startTime[0], startTime[1]);
        } else

        {
            showTimePicker(allowToTime, 0, 0);
        }
    }

    @OnClick
    public void handleActionAllowOk() {
        if (listener != null) {
            // Rejects empty fields and any window whose start is not strictly before its end. For
            // example, 22:00 to 06:00 gives 1320 ≥ 360 minutes and is refused, so a window cannot
            // cross midnight.
            if (TextUtils.isEmpty(allowFromTime.getText().toString())
                    || TextUtils.isEmpty(allowToTime.getText().toString())
                    || allowFromTime.getText().toString().equals(allowToTime.getText().toString()) ||
                    !isStartBeforeEnd(allowFromTime.getText().toString(), allowToTime.getText().toString())) {
                Snackbar.make(contentView, getString(R.string.string_invalid_input), Snackbar.LENGTH_SHORT).show();
                return;
            }
            Rule ruletosave = new Rule(
                    targetPackage,
                    Rule.RuleType.BETWEEN,
                    allowFromTime.getText().toString(),
                    allowToTime.getText().toString(),
                    null);
            // With the allowed flag the rule is reported as saved, otherwise as updated.
            if (allowed) {
                listener.onRuleSaved(ruletosave, rule);
            } else {
                listener.onRuleUpdated(ruletosave, rule);
            }
            // The sheet is dismissed only after the listener call returns.
            dismiss();
        }
    }

    /**
     * Alert counts use the same bounds as usage counts.
     */
    private boolean isValidAlertCount(String count, String unit) {
        return isValidUsageCount(count, unit, "0");
    }

    /**
     * Accepts integer text up to 23 when the unit text equals the hours string, and up to 59 for
     * any other unit. For example, "30" passes with minutes and fails with hours. Text that is not
     * an integer, or that overflows int, returns false.
     */
    private boolean isValidUsageCount(String count, String unit, String day) {

        int icount = 0;

        try

        {
            icount = Integer.valueOf(count);
        } catch (
                Exception exp
                )

        {
            return false;
        }

        if (unit.equals(getString(R.string.string_hours))) {
            if (icount > 23) {
                return false;
            }
        } else {
            if (icount > 59) {
                return false;
            }
        }


        return true;
    }

    /**
     * Compares both times as minutes since midnight. Equal times give false.
     */
    private boolean isStartBeforeEnd(String startTime, String endTime) {
        int[] start = AppUtils.parseTime(startTime);
        int[] end = AppUtils.parseTime(endTime);

        if (start[0] * 60 + start[1] < end[0] * 60 + end[1]) {
            return true;
        } else {
            return false;
        }
    }

    @OnClick
    public void handleActionAllowCancel() {
        dismiss();
    }

    /**
     * Usage rules are always reported through onRuleSaved, whatever the allowed flag.
     */
    @OnClick
    public void handleUsageOk() {
        if (listener != null) {

            // The count is checked against the unit here because picking a new unit after a count
            // does not re-check the count.
            if (TextUtils.isEmpty(usageHour.getText().toString()) ||
                    TextUtils.isEmpty(usageDay.getText().toString()) ||
                    TextUtils.isEmpty(usageCount.getText().toString()) ||
                    !isValidUsageCount(usageCount.getText().toString(), usageHour
                            .getText().toString(), usageDay.getText().toString())
                    ) {
                Snackbar.make(contentView, getString(R.string.string_invalid_input), Snackbar.LENGTH_SHORT).show();
                return;
            }

            // inputA holds the count, inputB the unit text and inputC the period text, matching
            // how initViews reads a USAGE rule back.
            Rule ruletosave = new Rule(
                    targetPackage,
                    Rule.RuleType.USAGE,
                    usageCount.getText().toString(),
                    usageHour.getText().toString(),
                    usageDay.getText().toString());

            listener.onRuleSaved(ruletosave, rule);
            dismiss();

        }
    }

    @OnClick
    public void handleUsageCancel() {
        dismiss();
    }

    @OnClick
    public void handleUsageCount() {
        // Count choices come from rule_mins only when the unit is minutes. An empty unit or an
        // hours unit uses rule_hours.
        if (usageHour.getText().toString().equals(getString(R.string.string_minutes))) {
            showValuePicker(usageCount, getResources().getStringArray(R.array.rule_mins), usageCount.getText().toString());
        } else {
            showValuePicker(usageCount, getResources().getStringArray(R.array.rule_hours), usageCount.getText().toString());
        }
    }

    @OnClick
    public void handleUsageHour() {
        showValuePicker(usageHour, new String[]{
                getString(R.string.string_minutes), getString(R.string.string_hours)
        }, usageHour.getText().toString());
    }

    @OnClick
    public void handleUsageDay() {
        showValuePicker(usageDay, new String[]{
                getString(R.string.string_day), getString(R.string.string_week)
        }, usageDay.getText().toString());
    }

    @OnClick
    public void handleAlertOk() {
        if (listener != null) {

            // Uses the same checks as the usage page, but without a period field.
            if (TextUtils.isEmpty(alertUsageHour.getText().toString()) ||
                    TextUtils.isEmpty(alertUsageCount.getText().toString()) ||
                    !isValidAlertCount(alertUsageCount.getText().toString(), alertUsageHour
                            .getText().toString())
                    ) {
                Snackbar.make(contentView, getString(R.string.string_invalid_input), Snackbar.LENGTH_SHORT).show();
                return;
            }

            // inputC stays null, since initViews reads only inputA and inputB for ALERT rules.
            Rule ruletosave = new Rule(
                    targetPackage,
                    Rule.RuleType.ALERT,
                    alertUsageCount.getText().toString(),
                    alertUsageHour.getText().toString(),
                    null);

            listener.onRuleSaved(ruletosave, rule);
            dismiss();
        }

    }

    @OnClick
    public void handleAlertCancel() {
        dismiss();
    }

    @OnClick
    public void handleAlertUsageHour() {
        showValuePicker(alertUsageHour, new String[]{
                getString(R.string.string_minutes), getString(R.string.string_hours)
        }, alertUsageHour.getText().toString());
    }

    @OnClick
    public void handleAlertUsageCount() {
        if (alertUsageHour.getText().toString().equals(getString(R.string.string_minutes))) {
            showValuePicker(alertUsageCount, getResources().getStringArray(R.array.rule_mins), alertUsageCount.getText().toString());
        } else {
            showValuePicker(alertUsageCount, getResources().getStringArray(R.array.rule_hours), alertUsageCount.getText().toString());
        }

    }

    /**
     * Shows a single-wheel picker over values and writes the chosen string into editText on OK.
     * Cancelling or dismissing leaves the field as it was.
     */
    private void showValuePicker(final EditText editText, final String[] values, String defaultValue) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setCancelable(
                true);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(
                LinearLayout.HORIZONTAL);
        linearLayout.setGravity(

                Gravity.CENTER);
        final NumberPicker picker = new NumberPicker(this.getContext());

        // The range 0 to length − 1 indexes values directly. This matters because
        // setDisplayedValues needs at least as many entries as the range holds.
        picker.setMaxValue(values.length - 1);

        picker.setMinValue(0);

        // indexOf gives −1 when the field text is not among values, for example when the field is
        // empty.
        picker.setValue(Arrays.asList(values).indexOf(defaultValue));

        picker.setDisplayedValues(values);

        picker.setWrapSelectorWheel(true);

        picker.setGravity(

                Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.
                LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity =
                Gravity.CENTER;
        picker.setLayoutParams(params);
        linearLayout.addView(picker);

        builder.setView(linearLayout);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(

                    DialogInterface dialog, int whichButton) {
                // The picker value is an index into values, so the field receives the displayed
                // string itself. The validators later compare that string with the unit strings.
                editText.setText(values[picker.getValue()]);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(

                    DialogInterface dialog, int whichButton) {
// Do nothing.
            }
        });
        builder.show();

    }

    /**
     * Opens a time dialog at hour:min in 12-hour mode and writes AppUtils.formatTime12h of the
     * chosen time into editText. That text is later read back through AppUtils.parseTime.
     */
    private void showTimePicker(EditText editText, int hour, int min) {
        boolean is24HView =
                false;
// Create a new instance of TimePickerDialog and show it
        TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                editText.setText(AppUtils.formatTime12h(hourOfDay, minute));
            }
        }, hour, min, is24HView);
        timePicker.setTitle(getString(R.string.string_select_time));
        timePicker.show();
    }
}
