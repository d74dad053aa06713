/*
 * Home dashboard built on BaseFragment: onViewReady fills a bar chart from loadUsageStats(7), a
 * top-five horizontal chart for today or yesterday, and a summary of used apps, total usage time
 * and the earliest usage date, then schedules maintenance. The date picked for the horizontal
 * chart is kept in selectedDate and reused by the daily grid and the per-day bottom sheet.
 * onResume reconciles the stored safe-enabled flag with the accessibility service state, and
 * updateServiceStatus then hides the Enable badge or shows it blinking, possibly with a settings
 * prompt. onPause stops the blink, onStop dismisses open bottom sheets, and the click handlers
 * open other fragments through UiUtils.
 */
package com.lorritix.info.app.mobilesafe.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.chart.BarChartLoader;
import com.lorritix.info.app.mobilesafe.chart.BarChartPresenter;
import com.lorritix.info.app.mobilesafe.chart.ChartDescriptions;
import com.lorritix.info.app.mobilesafe.fcm.FcmJobService;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppHideFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppManagementFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppUninstallFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.AppUsageBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.PerDayAppUsageBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.FeedbackFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.InAppPurchaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.SettingsFragment;
import com.lorritix.info.app.mobilesafe.fragment.oneapp.OneAppFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.AppUsageFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.AppUsageGridFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.PerDayUsageGridFragment;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class DashboardHomeFragment extends BaseFragment {

    @BindView(R.id.bar_dashboard)
    BarChart appUsageBarChart;
    @BindView(R.id.from_info)
    TextView fromInfo;
    @BindView(R.id.allow_status_button)
    ImageView allowStatusButton;
    @BindView(R.id.top_usage_label)
    TextView topUsageLabel;
    @BindView(R.id.history_grid)
    ImageView historyGrid;
    @BindView(R.id.daily_grid)
    ImageView dailyGrid;
    @BindView(R.id.hbar_dashboard)
    HorizontalBarChart usageAppsHorizontalChart;
    @BindView(R.id.used_apps)
    TextView usedApps;
    @BindView(R.id.usage_time)
    TextView usageTime;

    Snackbar snackbar;
    /**
     * Set once the user taps through the prompt in updateServiceStatus; after that this fragment
     * instance no longer shows that dialog there.
     */
    boolean settingsPromptShown;
    BarChartPresenter appUsageLoader;
    /**
     * Replaced in the flatMap fallback by a loader for today's date.
     */
    BarChartLoader horizontalUsageLoader;
    /**
     * Kept, along with perDaySheet, so that onStop can dismiss the sheet.
     */
    AppUsageBottomSheetFragment appUsageSheet;
    PerDayAppUsageBottomSheetFragment perDaySheet;
    /**
     * Built lazily in updateServiceStatus and nulled when cancelled, so the next call creates a
     * fresh one.
     */
    Animation blinkAnimation;
    /**
     * Date of the horizontal chart; null until setupHorizontalChart runs, switched to today if the
     * fallback fires.
     */
    String selectedDate;
    /**
     * Earliest usage date, computed on the first setupSummary call and reused on later ones for
     * this instance.
     */
    String startDate;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard_home;
    }

    @Override
    public void onViewReady() {
        setToolbarTitle(getString(R.string.app_name));
        // Enables this fragment's options menu, which onCreateOptionsMenu(Menu, MenuInflater) inflates from
        // menu_home.
        setHasOptionsMenu(true);

        setupBarChart();
        setupHorizontalChart();
        setupSummary();
        // Runs on every view creation, so scheduling is requested each time the dashboard view is
        // built.
        FcmJobService.scheduleMaintenance(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The shop item is only ever made visible here, never hidden, so otherwise its visibility
        // comes from menu_home.
        if (AppUtils.isKnowHowEnabled()) {
            menu.findItem(R.id.action_shop).setVisible(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not matched here fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_help:
                showHelp();
                return true;
            case R.id.action_share:
                AppUtils.shareApp(getActivity());
                analytics.logAction("menu_share_click");
                return true;
            case R.id.action_shop:
                UiUtils.showFragment(getActivity(), new InAppPurchaseFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHelp() {
    }

    // True once the current hour is 9 or later
    private boolean isAfterNine() {
        return org.joda.time.DateTime.now().getHourOfDay() >= 9;
    }

    private void setupHorizontalChart() {
        usageAppsHorizontalChart.setNoDataText(getString(R.string.text_loading_data));
        // The date and the label both come from isAfterNine(), and each call reads the
        // clock anew.
        selectedDate = isAfterNine() ? AppUtils.getTodayDate() : AppUtils.getYesterdayDate();
        horizontalUsageLoader = new BarChartLoader(usageAppsHorizontalChart, ChartDescriptions.DEFAULT_TYPEFACE, selectedDate);
        topUsageLabel.setText(isAfterNine() ? R.string.text_dashboard_hbar_today_label :
                R.string.text_dashboard_hbar_yesterday_label);
        usageAppsHorizontalChart.setBackgroundColor(Color.WHITE);

        // Loads the top five entries. Before 9 with no entries for yesterday, flatMap swaps in a
        // loader for today and reloads; e.g. at 08:30 with an empty yesterday, selectedDate
        // becomes today and the label shows the today text.
        subscribe(horizontalUsageLoader.loadTopEntries(5)
                .flatMap(new Func1<BarData, Observable<BarData>>() {
                    @Override
                    public Observable<BarData> call(BarData barData) {
                        // After 9 the loader already targets today, so no fallback; any nonzero
                        // entry count also keeps the loaded data.
                        if (isAfterNine() || barData.getEntryCount() != 0) {
                            return Observable.just(barData);
                        }
                        // Nothing recorded for the earlier day yet, fall back to today
                        selectedDate = AppUtils.getTodayDate();
                        horizontalUsageLoader = new BarChartLoader(usageAppsHorizontalChart,
                                ChartDescriptions.DEFAULT_TYPEFACE, AppUtils.getTodayDate());
                        // The label change goes through runOnUiThread because this function runs
                        // on the thread the stream emits on.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                topUsageLabel.setText(R.string.text_dashboard_hbar_today_label);
                            }
                        });
                        return horizontalUsageLoader.loadTopEntries(5);
                    }
                }), new ResultCallback<BarData>() {
            @Override
            public void onSuccess(BarData result) {
                // Animation is requested before the data is set, over 2500 ms.
                usageAppsHorizontalChart.animateY(2500);
                showHorizontalData(result);
            }

            @Override
            public void onError(Throwable error) {
                // On failure the chart shows the quiet text instead of the loading text.
                usageAppsHorizontalChart.setNoDataText(getString(R.string.text_quiet_here));
            }
        });


    }

    private void showHorizontalData(BarData result) {
        // setData followed by invalidate redraws; description, highlight and legend are then
        // turned off.
        usageAppsHorizontalChart.setData(result);
        usageAppsHorizontalChart.invalidate();
        usageAppsHorizontalChart.getDescription().setEnabled(false);
        usageAppsHorizontalChart.getData().setHighlightEnabled(false);
        usageAppsHorizontalChart.getLegend().setEnabled(false);
    }

    private void setupBarChart() {
        appUsageBarChart.setNoDataText(getString(R.string.text_quiet_here));
        appUsageLoader = new BarChartPresenter(appUsageBarChart, ChartDescriptions.DEFAULT_TYPEFACE);
        // Each WeightedTag becomes one bar, in list order, with its weight as the height.
        subscribe(appUsageLoader.loadUsageStats(7), new ResultCallback<List<WeightedTag>>() {
            @Override
            public void onSuccess(List<WeightedTag> result) {
                showBarChart(result);
                appUsageBarChart.animateY(2500);
            }

            @Override
            public void onError(Throwable error) {
                appUsageBarChart.setNoDataText(getString(R.string.text_quiet_here));
                error.printStackTrace();
            }
        });
    }


    private void showBarChart(List<WeightedTag> tags) {
        // Bars use x = 0, 1, 2 … by list position; an empty list never enters the loop, so the
        // chart keeps the no-data text from setupBarChart.
        ArrayList<BarEntry> values = new ArrayList<>();
        int i = 0;
        for (WeightedTag tag : tags) {
            values.add(new BarEntry(i++, tag.weight));
            BarDataSet set1;
            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            set1.setColors(ColorTemplate.MATERIAL_COLORS);
            // setColors replaces the list set just before, so the bars use AppUtils.CHART_COLORS.
            set1.setColors(AppUtils.CHART_COLORS);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(ChartDescriptions.DEFAULT_TYPEFACE);
            // With bars one unit apart, a width of 0.9 leaves a 0.1 gap between neighbours.
            data.setBarWidth(0.9f);
            appUsageBarChart.setData(data);
            appUsageBarChart.invalidate();
            appUsageBarChart.getData().setHighlightEnabled(false);
            // Touch is off, so the chart ignores gestures and any panning or zooming they would
            // bring.
            appUsageBarChart.setTouchEnabled(false);
        }

        // Legend is turned off after the loop, so even an empty list reaches this line.
        appUsageBarChart.getLegend().setEnabled(false);
    }

    private void setupSummary() {
        // Text reads like "12(out of 40)" for 12 used apps out of 40 launchable ones.
        usedApps.setText(String.valueOf(UsageDatabase.getHelper().getUsedAppCount()) +
                "(out of " + InstalledApps.getLaunchableApps().size() + ")");
        long totalUsage = UsageDatabase.getHelper().getTotalUsageTime();
        usageTime.setText(AppUtils.formatCompactDuration(totalUsage));
        if (startDate == null) {
            List<String> usageDates = UsageDatabase.getUsageDates();
            // Sorted ascending so that index 0 holds the earliest date.
            Collections.sort(usageDates, new AppUtils.AscendingDateComparator());
            if (usageDates.size() == 0) {
                // With no entries, the first 10 characters of org.joda.time.DateTime.now().toString() are used
                // instead.
                startDate = org.joda.time.DateTime.now().toString().substring(0, 10);
            } else {
                startDate = usageDates.get(0);
            }
        }
        // Joda's DateTime.toString() is ISO 8601, so the fallback's first 10 characters are the
        // yyyy-MM-dd part that parse accepts.
        org.joda.time.DateTime start = org.joda.time.DateTime.parse(startDate);
        // start.monthOfYear().get() indexes months_array directly, so it must fall within that array's
        // length.
        String fromString = "(From " + getResources().getStringArray(R.array.months_array)[start.monthOfYear().get()] + " - " + start.dayOfMonth().get()
                + " - " + start.get(org.joda.time.DateTimeFieldType.year()) + ")";
        // For a start on day 5 the text reads "(From <month name> - 5 - <year>)"; the day is not
        // zero-padded.
        fromInfo.setText(fromString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stays true only if it was already true and the service is on, so the optimistic
        // true set by the settings prompts is undone once the user returns with the service still
        // off.
        getPrefManager().setSafeEnabled(UiUtils.isAccessibilityServiceEnabled(getContext())
                && getPrefManager().isSafeEnabled());
        updateServiceStatus();
        NotificationHelper.showUsageStatusNotification();
    }

    void updateServiceStatus() {

        // Enabled branch: cancel and drop any blink, then hide the badge.
        if (getPrefManager().isSafeEnabled()) {
            if (blinkAnimation != null) {
                blinkAnimation.cancel();
                blinkAnimation = null;
            }

            // clearAnimation detaches the animation from the view, which cancel alone does not.
            allowStatusButton.clearAnimation();
            allowStatusButton.setVisibility(View.GONE);
            AnalyticsTracker.getInstance().logAction("action_dashboard_with_serv_run");
        } else {

            // The prompt appears only while the service is off and this instance has not yet used
            // it.
            if (!UiUtils.isAccessibilityServiceEnabled(getContext()) && !settingsPromptShown) {
                UiUtils.showDialog(getActivity(),
                        getString(R.string.text_service_started_title),
                        getString(R.string.text_service_started_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsPromptShown = true;
                                UiUtils.openAccessibilitySettings(getActivity());
                                // Set before the user has turned the service on; onResume() resets it if
                                // the service is still off.
                                getPrefManager().setSafeEnabled(true);
                                AnalyticsTracker.getInstance().logAction("action_settings_click");
                            }
                        }, false, getString(R.string.text_settings), null, null);
            }

            // Round 60 by 60 badge reading "Enable" with font size 16 in the accent color.
            com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                    .beginConfig()
                    .fontSize(16)
                    .height(60)
                    .width(60)
                    .endConfig()
                    .buildRound("Enable", getResources().getColor(R.color.colorAccent));
            allowStatusButton.setImageDrawable(drawable);
            allowStatusButton.setVisibility(View.VISIBLE);

            // Reused while still held; the enabled branch and onPause null it so it is rebuilt
            // here.
            if (blinkAnimation == null) {
                // Alpha fades from 1 to 0.3 over 1.5 s and back in reverse, repeating until
                // cancelled.
                blinkAnimation = new AlphaAnimation(1f, 0.3f);
                blinkAnimation.setDuration(1500);
                blinkAnimation.setInterpolator(new LinearInterpolator());
                blinkAnimation.setRepeatCount(Animation.INFINITE);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
            }


            allowStatusButton.startAnimation(blinkAnimation);
            AnalyticsTracker.getInstance().logAction("action_dashboard_with_no_serv");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the badge is hidden the enabled branch has already nulled the animation, so only
        // the visible case needs cancelling; onResume restarts it.
        if (allowStatusButton.getVisibility() == View.VISIBLE) {

            if (blinkAnimation != null) {
                blinkAnimation.cancel();
                blinkAnimation = null;
            }

        }

        // An open snackbar is dismissed when the fragment pauses.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @OnClick
    public void handleUsageSummaryClick() {
        UiUtils.showFragment(getActivity(), UiUtils.getOrCreateFragment(getActivity(), AppUsageFragment.class), true);
    }

    @OnClick
    public void handleEnableToggle() {
        ((BaseActivity) getActivity()).dismissTourGuide();

        // With the service off the user is sent to settings and the flag is set optimistically;
        // with it on the flag is set and the badge hidden at once.
        if (!UiUtils.isAccessibilityServiceEnabled(getContext())) {
            UiUtils.showDialog(getActivity(),
                    getString(R.string.text_service_started_title),
                    getString(R.string.text_service_started_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils.openAccessibilitySettings(getActivity());
                            getPrefManager().setSafeEnabled(true);
                            // Refreshes right away, and the optimistic true hides the Enable
                            // button until onResume() checks again.
                            updateServiceStatus();
                            AnalyticsTracker.getInstance().logAction("action_settings_click");
                        }
                    }, false, getString(R.string.text_settings), null, null);

        } else {
            // The service is already on, so the flag is set directly and the badge updates
            // immediately.
            getPrefManager().setSafeEnabled(true);
            updateServiceStatus();
        }
    }

    @OnClick
    public void handleSettingsClick() {
        UiUtils.showFragment(getActivity(), new SettingsFragment(), true);
    }

    @OnClick
    public void handleUninstallClick() {
        UiUtils.showFragment(getActivity(), new AppUninstallFragment());
    }

    @OnClick
    public void handleUsedAppsPanelClick() {
        // Opens the same AppUninstallFragment as handleUninstallClick.
        UiUtils.showFragment(getActivity(), new AppUninstallFragment());
    }

    @OnClick
    public void handleUsageClick() {
        UiUtils.showFragment(getActivity(), new AppUsageFragment());
    }

    @OnClick
    public void handleOneAppModeClick() {
        UiUtils.showFragment(getActivity(), new OneAppFragment(), true);
    }

    @OnClick
    public void handleAppConfig() {
        UiUtils.showFragment(getActivity(), new AppHideFragment(), true);
    }

    @OnClick
    public void handleAppManagementClick() {
        UiUtils.showFragment(getActivity(), UiUtils.getOrCreateFragment(getActivity(), AppManagementFragment.class), true);

    }

    @OnClick
    public void handleHistoryGridClick() {
        UiUtils.showFragment(getActivity(), new AppUsageGridFragment());
    }

    @OnClick
    public void handleFeedbackClick() {
        UiUtils.showFragment(getActivity(), new FeedbackFragment());
    }

    @OnClick
    public void handleDailyGridClick() {
        // The date goes in under the key "DATE" of the arguments bundle.
        PerDayUsageGridFragment perDayUsageFragment = new PerDayUsageGridFragment();
        Bundle data = new Bundle();
        // Falls back to the same before-or-after-9 choice when setupHorizontalChart has not yet
        // set the field.
        String selectedDate = this.selectedDate != null
                ? this.selectedDate
                : isAfterNine() ? AppUtils.getTodayDate() : AppUtils.getYesterdayDate();
        data.putString("DATE", selectedDate);
        perDayUsageFragment.setArguments(data);
        UiUtils.showFragment(getActivity(), perDayUsageFragment);
    }

    @OnClick
    public void handleBarChartClick() {
        appUsageSheet = new AppUsageBottomSheetFragment();
        // The sheet takes this fragment as its data source and is marked ready before being shown.
        appUsageSheet.setDataSource(this);
        appUsageSheet.markDataReady();
        UiUtils.showBottomSheet(this, appUsageSheet);
    }

    @OnClick
    public void handleHbarChartClick() {
        perDaySheet = new PerDayAppUsageBottomSheetFragment();
        perDaySheet.setDataSource(this);
        perDaySheet.markReady();
        // Same fallback as in handleDailyGridClick, so both screens agree on the date.
        String selectedDate = this.selectedDate != null
                ? this.selectedDate
                :
                isAfterNine() ? AppUtils.getTodayDate() : AppUtils.getYesterdayDate();
        HashMap<String, String> appLabels = InstalledApps.getLaunchableAppLabels();
        // The sheet gets labels of every launchable app, plus the date that also serves as its
        // title.
        perDaySheet.setAppData(appLabels, selectedDate);
        perDaySheet.setCustomTitle(selectedDate);
        UiUtils.showBottomSheet(this, perDaySheet);

    }

    @Override
    public void onStop() {
        // super.onStop() runs first so the base exit log is written before the sheets are closed.
        super.onStop();
        // Sheet references are cleared here so a stopped fragment does not keep dismissed sheets.
        if (appUsageSheet != null) {
            // The finally block drops the reference even if dismissAllowingStateLoss() throws; the second sheet is then
            // not reached.
            try {
                appUsageSheet.dismissAllowingStateLoss();
            } finally {
                appUsageSheet = null;
            }
        }

        // Same dismiss-then-clear pattern for the per-day sheet.
        if (perDaySheet != null) {
            try {
                perDaySheet.dismissAllowingStateLoss();
            } finally {
                perDaySheet = null;
            }
        }
    }


}
