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
import com.lorritix.info.app.mobilesafe.b.AnalyticsTracker;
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
import java.util.List;

import rx.c.e;
import rx.e_2;

public class DashboardHomeFragment extends BaseFragment {

    @BindView
    BarChart appUsageBarChart;
    @BindView
    TextView fromInfo;
    @BindView
    ImageView allowStatusButton;
    @BindView
    TextView topUsageLabel;
    @BindView
    ImageView historyGrid;
    @BindView
    ImageView dailyGrid;
    @BindView
    HorizontalBarChart usageAppsHorizontalChart;
    @BindView
    TextView usedApps;
    @BindView
    TextView usageTime;

    Snackbar snackbar;
    boolean settingsPromptShown;
    BarChartPresenter appUsageLoader;
    BarChartLoader horizontalUsageLoader;
    AppUsageBottomSheetFragment appUsageSheet;
    PerDayAppUsageBottomSheetFragment perDaySheet;
    Animation blinkAnimation;
    String selectedDate;
    String startDate;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard_home;
    }

    @Override
    public void onViewReady() {
        setToolbarTitle(a(R.string.app_name));
        // Enables this fragment's options menu, which a(Menu, MenuInflater) inflates from
        // menu_home.
        d(true);

        setupBarChart();
        setupHorizontalChart();
        setupSummary();
        FcmJobService.scheduleMaintenance(q());
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.a(menu, inflater);

        // action_shop is only ever switched to visible here, never hidden.
        if (AppUtils.isKnowHowEnabled()) {
            menu.findItem(R.id.action_shop).setVisible(true);
        }
    }


    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                showHelp();
                return true;
            case R.id.action_share:
                AppUtils.shareApp(s());
                analytics.logAction("menu_share_click");
                return true;
            case R.id.action_shop:
                UiUtils.showFragment(s(), new InAppPurchaseFragment());
                return true;
        }
        return super.a(item);
    }

    private void showHelp() {
    }

    // True once the current hour is 9 or later
    private boolean isAfterNine() {
        org.a.a.b_2.a().m();
        return org.a.a.b_2.a().m() >= 9;
    }

    private void setupHorizontalChart() {
        usageAppsHorizontalChart.setNoDataText(a(R.string.text_loading_data));
        // The date and the label at 444 both come from isAfterNine(), and each call reads the
        // clock anew.
        selectedDate = isAfterNine() ? AppUtils.getTodayDate() : AppUtils.getTomorrowDate();
        horizontalUsageLoader = new BarChartLoader(usageAppsHorizontalChart, ChartDescriptions.DEFAULT_TYPEFACE, selectedDate);
        topUsageLabel.setText(isAfterNine() ? R.string.text_dashboard_hbar_today_label :
                R.string.text_dashboard_hbar_yesterday_label);
        usageAppsHorizontalChart.setBackgroundColor(Color.WHITE);

        // Before nine, an empty result triggers a second load for today. After nine, or when data
        // exists, the first result is kept.
        subscribe(horizontalUsageLoader.loadTopEntries(5)
                .b(new e<BarData, e_2<BarData>>() {
                    @Override
                    public e_2<BarData> a(BarData barData) {
                        if (isAfterNine() || barData.getEntryCount() != 0) {
                            return e_2.a(barData);
                        }
                        // Nothing recorded for the earlier day yet, fall back to today
                        selectedDate = AppUtils.getTodayDate();
                        horizontalUsageLoader = new BarChartLoader(usageAppsHorizontalChart,
                                ChartDescriptions.DEFAULT_TYPEFACE, AppUtils.getTodayDate());
                        // This mapping runs inside the stream rather than in the callback that
                        // subscribe() posts, so the label change is posted separately.
                        s().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                topUsageLabel.setText(R.string.text_dashboard_hbar_today_label);
                            }
                        });
                        return horizontalUsageLoader.loadTopEntries(5);
                    }
                }), new ResultCallback<BarData>() {
            @Override
            public void onResult(BarData result) {
                // Animation is started before the data is set; the 2500 ms animation plays over
                // the data set by showHorizontalData.
                usageAppsHorizontalChart.animateY(2500);
                showHorizontalData(result);
            }

            @Override
            public void onError(Throwable error) {
                usageAppsHorizontalChart.setNoDataText(a(R.string.text_quiet_here));
            }
        });


    }

    private void showHorizontalData(BarData result) {
        usageAppsHorizontalChart.setData(result);
        usageAppsHorizontalChart.invalidate();
        usageAppsHorizontalChart.getDescription().setEnabled(false);
        ((BarData) usageAppsHorizontalChart.getData()).setHighlightEnabled(false);
        usageAppsHorizontalChart.getLegend().setEnabled(false);
    }

    private void setupBarChart() {
        appUsageBarChart.setNoDataText(a(R.string.text_quiet_here));
        appUsageLoader = new BarChartPresenter(appUsageBarChart, ChartDescriptions.DEFAULT_TYPEFACE);
        subscribe(appUsageLoader.loadUsageStats(7), new ResultCallback<List<WeightedTag>>() {
            @Override
            public void onResult(List<WeightedTag> result) {
                showBarChart(result);
                appUsageBarChart.animateY(2500);
            }

            @Override
            public void onError(Throwable error) {
                appUsageBarChart.setNoDataText(a(R.string.text_quiet_here));
                error.printStackTrace();
            }
        });
    }


    /**
     * One bar per tag, with x equal to the index 0..n-1 and y equal to the weight. An empty list
     * sets no data, so the no-data text stays visible.
     */
    private void showBarChart(List<WeightedTag> tags) {
        ArrayList<BarEntry> values = new ArrayList<>();
        int i = 0;
        for (WeightedTag tag : tags) {
            values.add(new BarEntry(i++, tag.weight));
            BarDataSet set1;
            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            set1.setColors(ColorTemplate.MATERIAL_COLORS);
            set1.setColors(AppUtils.CHART_COLORS);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(ChartDescriptions.DEFAULT_TYPEFACE);
            // Bars sit one unit apart on x, so a width of 0.9 leaves a 0.1 gap between neighbours.
            data.setBarWidth(0.9f);
            appUsageBarChart.setData(data);
            appUsageBarChart.invalidate();
            ((BarData) appUsageBarChart.getData()).setHighlightEnabled(false);
            appUsageBarChart.setTouchEnabled(false);
        }

        appUsageBarChart.getLegend().setEnabled(false);
    }

    private void setupSummary() {
        // Produces text such as "12(out of 40)".
        usedApps.setText(String.valueOf(UsageDatabase.getHelper().getUsedAppCount()) +
                "(out of " + InstalledApps.getLaunchableApps().size() + ")");
        long uage = UsageDatabase.getHelper().getTotalUsageTime();
        usageTime.setText(AppUtils.formatCompactDuration(uage));
        // Computed only once per instance; later calls reuse the cached startDate.
        if (startDate == null) {
            List<String> availableApps = UsageDatabase.getPackageNames();
            // Sorted in place, so after sorting the first element is the one used as startDate.
            Collections.sort(availableApps, new AppUtils.AscendingDateComparator());
            if (availableApps.size() == 0) {
                // With no entries, the first 10 characters of org.a.a.b_2.a().toString() are used
                // instead.
                startDate = org.a.a.b_2.a().toString().substring(0, 10);
            } else {
                startDate = availableApps.get(0);
            }
        }
        org.a.a.b_2 start = org.a.a.b_2.a(startDate);
        // start.m_().f() indexes months_array directly, so it must fall within that array's
        // length.
        String fromString = "(From " + t().getStringArray(R.array.months_array)[start.m_().f()] + " - " + start.e().f()
                + " - " + start.b(org.a.a.d_2.s()) + ")";
        fromInfo.setText(fromString);
    }

    @Override
    public void D() {
        super.D();
        // The preference stays true only while the accessibility service is actually enabled. This
        // also clears the true set optimistically by the dialog buttons once the user returns.
        getPrefManager().setSafeEnabled(UiUtils.isAccessibilityServiceEnabled(q())
                && getPrefManager().isSafeEnabled());
        updateServiceStatus();
        NotificationHelper.showUsageStatusNotification();
    }

    void updateServiceStatus() {

        if (getPrefManager().isSafeEnabled()) {
            if (blinkAnimation != null) {
                blinkAnimation.cancel();
                blinkAnimation = null;
            }

            allowStatusButton.clearAnimation();
            allowStatusButton.setVisibility(View.GONE);
            AnalyticsTracker.getInstance().logAction("action_dashboard_with_serv_run");
        } else {

            // Prompts at most once per instance, and only after the Settings button sets
            // settingsPromptShown.
            if (!UiUtils.isAccessibilityServiceEnabled(q()) && !settingsPromptShown) {
                UiUtils.showDialog(s(),
                        a(R.string.text_service_started_title),
                        a(R.string.text_service_started_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsPromptShown = true;
                                UiUtils.openAccessibilitySettings(s());
                                // Set before the user has turned the service on; D() resets it if
                                // the service is still off.
                                getPrefManager().setSafeEnabled(true);
                                AnalyticsTracker.getInstance().logAction("action_settings_click");
                            }
                        }, false, a(R.string.text_settings), null, null);
            }

            com.a.a.a_2 drawable = com.a.a.a_2.a()
                    .a()
                    .d(16)
                    .b(60)
                    .a(60)
                    .b()
                    .a("Enable", t().getColor(R.color.colorAccent));
            allowStatusButton.setImageDrawable(drawable);
            allowStatusButton.setVisibility(View.VISIBLE);

            // Created once and reused. Alpha runs 1 to 0.3 over 1500 ms and reverses, so a full
            // blink takes 3000 ms and repeats indefinitely.
            if (blinkAnimation == null) {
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
    public void E() {
        super.E();
        // The animation is dropped only while the button is visible; updateServiceStatus creates a
        // new one on the next pass.
        if (allowStatusButton.getVisibility() == View.VISIBLE) {

            if (blinkAnimation != null) {
                blinkAnimation.cancel();
                blinkAnimation = null;
            }

        }

        if (snackbar != null && snackbar.d()) {
            snackbar.c();
        }
    }

    @OnClick
    public void handleUsageSummaryClick() {
        UiUtils.showFragment(s(), UiUtils.getOrCreateFragment(s(), AppUsageFragment.class), true);
    }

    @OnClick
    public void handleEnableToggle() {
        ((BaseActivity) s()).unsubscribe();

        if (!UiUtils.isAccessibilityServiceEnabled(q())) {
            UiUtils.showDialog(s(),
                    a(R.string.text_service_started_title),
                    a(R.string.text_service_started_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils.openAccessibilitySettings(s());
                            getPrefManager().setSafeEnabled(true);
                            // Refreshes right away, and the optimistic true hides the Enable
                            // button until D() checks again.
                            updateServiceStatus();
                            AnalyticsTracker.getInstance().logAction("action_settings_click");
                        }
                    }, false, a(R.string.text_settings), null, null);

        } else {
            getPrefManager().setSafeEnabled(true);
            updateServiceStatus();
        }
    }

    @OnClick
    public void handleSettingsClick() {
        UiUtils.showFragment(s(), new SettingsFragment(), true);
    }

    @OnClick
    public void handleUninstallClick() {
        UiUtils.showFragment(s(), new AppUninstallFragment());
    }

    @OnClick
    public void handleUsedAppsPanelClick() {
        UiUtils.showFragment(s(), new AppUninstallFragment());
    }

    @OnClick
    public void handleUsageClick() {
        UiUtils.showFragment(s(), new AppUsageFragment());
    }

    @OnClick
    public void handleOneAppModeClick() {
        UiUtils.showFragment(s(), new OneAppFragment(), true);
    }

    @OnClick
    public void handleAppConfig() {
        UiUtils.showFragment(s(), new AppHideFragment(), true);
    }

    @OnClick
    public void handleAppManagementClick() {
        UiUtils.showFragment(s(), UiUtils.getOrCreateFragment(s(), AppManagementFragment.class), true);

    }

    @OnClick
    public void handleHistoryGridClick() {
        UiUtils.showFragment(s(), new AppUsageGridFragment());
    }

    @OnClick
    public void handleFeedbackClick() {
        UiUtils.showFragment(s(), new FeedbackFragment());
    }

    @OnClick
    public void handleDailyGridClick() {
        PerDayUsageGridFragment perDayUsageFragment = new PerDayUsageGridFragment();
        Bundle data = new Bundle();
        // Falls back to the same before/after-nine rule as setupHorizontalChart when the chart has
        // not set a date yet.
        String selectedDate = this.selectedDate != null
                ? this.selectedDate
                : isAfterNine() ? AppUtils.getTodayDate() : AppUtils.getTomorrowDate();
        // PerDayUsageGridFragment reads the date from its arguments under the key "DATE".
        data.putString("DATE", selectedDate);
        perDayUsageFragment.g(data);
        UiUtils.showFragment(s(), perDayUsageFragment);
    }

    @OnClick
    public void handleBarChartClick() {
        appUsageSheet = new AppUsageBottomSheetFragment();
        appUsageSheet.setDataSource(this);
        appUsageSheet.markReady();
        UiUtils.showBottomSheet(this, appUsageSheet);
    }

    @OnClick
    public void handleHbarChartClick() {
        perDaySheet = new PerDayAppUsageBottomSheetFragment();
        perDaySheet.setDataSource(this);
        perDaySheet.markReady();
        // Same fallback as handleDailyGridClick, so both views open on the same date.
        String selectedDate = this.selectedDate != null
                ? this.selectedDate
                :
                isAfterNine() ? AppUtils.getTodayDate() : AppUtils.getTomorrowDate();
        List<String> appLabels = InstalledApps.getLaunchableAppLabels();
        perDaySheet.setAppData(appLabels, selectedDate);
        perDaySheet.setCustomTitle(selectedDate);
        UiUtils.showBottomSheet(this, perDaySheet);

    }

    @Override
    public void h() {
        // super.h() runs first so the base exit log is written before the sheets are closed.
        super.h();
        if (appUsageSheet != null) {
            // The finally block drops the reference even if c() throws; the second sheet is then
            // not reached.
            try {
                appUsageSheet.c();
            } finally {
                appUsageSheet = null;
            }
        }

        if (perDaySheet != null) {
            try {
                perDaySheet.c();
            } finally {
                perDaySheet = null;
            }
        }
    }


}
