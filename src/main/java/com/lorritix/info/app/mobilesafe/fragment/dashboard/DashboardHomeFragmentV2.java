/*
 * Drives the home dashboard: summary cards for rules, used apps, total usage, hidden-rule count
 * and setup, plus pie, line and bar chart cards filled from stored usage. onViewReady picks dates
 * from the usage database and creates a chart loader only when its date exists. refreshCards then
 * runs on state restore and on each resume, refilling every card and starting the chart loads, and
 * a missing loader hides its card. While no date is stored, each refresh schedules a delayed retry
 * of the date lookup, which onPause cancels. Card taps open other fragments.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.chart.BarChartPresenter;
import com.lorritix.info.app.mobilesafe.chart.ChartDataLoader;
import com.lorritix.info.app.mobilesafe.chart.ChartDescriptions;
import com.lorritix.info.app.mobilesafe.chart.LineChartLoader;
import com.lorritix.info.app.mobilesafe.fcm.FcmJobService;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppHideFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppManagementFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppUninstallFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.InAppPurchaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.AppUsageFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.PerDayUsageGridFragment;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class DashboardHomeFragmentV2 extends BaseFragment {

    @BindView(R.id.horizontal_scroll_graphs) HorizontalScrollView scrollGraphs;
    @BindView(R.id.root_linear_layout) LinearLayout rootView;
    /**
     * These three are not bound from the layout; each is copied from its card view right before
     * that chart is filled.
     */
    LineChart lineChart;
    BarChart barChart;
    PieChart pieChart;

    @BindView(R.id.dashboard_rules_view) DashboardRulesView rulesView;
    @BindView(R.id.dashboard_used_apps_view) DashboardUsedAppsView usedAppsView;
    @BindView(R.id.dashboard_app_usage_view) DashboardAppUsageView appUsageView;
    @BindView(R.id.dashboard_app_config_view) DashboardAppConfigView appConfigView;
    @BindView(R.id.dashboard_app_settings_view) DashboardSettingsView criticalSettingsView;

    @BindView(R.id.dashboard_usage_trend_view) DashboardUsageTrendView usageTrendView;
    @BindView(R.id.dashboard_topfive_view) DashboardTopFiveAppsView topFiveAppsView;
    @BindView(R.id.dashboard_app_history_view) DashboardUsageHistoryView usageHistoryView;

    /**
     * Day shown by the top-five chart: today when today has stored usage, otherwise the newest
     * stored day. It stays null while nothing is stored.
     */
    String selectedDate = null;
    /**
     * Newest stored day other than today; null when today is the only stored day or when no day is
     * stored.
     */
    String trendDate;
    /**
     * Oldest stored day, or the current day when none is stored; both card footers are built from
     * it.
     */
    String earliestDate;
    /**
     * Shared by all three charts and set in each success callback, so once any chart has loaded,
     * later loads skip their animation.
     */
    boolean animated;

    /**
     * Created only when trendDate is set, so a null loader here or in trendLoader means that card
     * gets hidden.
     */
    BarChartPresenter usageHistoryLoader;
    LineChartLoader trendLoader;

    /**
     * Created only when selectedDate is set; a null value hides or shows the top-five card by
     * accessibility state.
     */
    ChartDataLoader topAppsLoader;

    @BindView(R.id.graph_root_layout) LinearLayout graphRootLayout;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    private final Handler handler = new Handler();

    @Override protected int getLayoutId() {
        return R.layout.fragment_dashboard_v2;
    }

    @Override public void onViewReady() {
        setToolbarTitle(getString(R.string.app_name));
        setHasOptionsMenu(true);
        prepareChartLoaders();
    }

    private void prepareChartLoaders() {
        List<String> dates = UsageDatabase.getUsageDates();
        // Sorted oldest first so that entry 0 gives earliestDate; the list is then reversed to
        // newest first for choosing the other two dates.
        Collections.sort(dates, new AppUtils.AscendingDateComparator());
        if (dates.size() == 0) {
            // With no stored dates, the first ten characters of the string form of DateTime.now()
            // are used for the footer text.
            earliestDate = DateTime.now().toString().substring(0, 10);
        } else {
            earliestDate = dates.get(0);
        }
        // Example with stored days A < B < T, where T is today: earliestDate is A, T is removed
        // and becomes selectedDate, and trendDate is B. With only T stored, trendDate stays null,
        // so no history or trend loader is made. With A and B but no T, both dates become B.
        Collections.reverse(dates);

        if (dates.size() > 0) {
            if (dates.get(0).equals(AppUtils.getTodayDate())) {
                selectedDate = dates.remove(0);
            }
            if (dates.size() > 0) {
                trendDate = dates.get(0);
            }
            if (TextUtils.isEmpty(selectedDate)) {
                selectedDate = trendDate;
            }
        }

        // The history loader is also gated on trendDate, even though it does not take that date.
        if (!TextUtils.isEmpty(trendDate)) {
            usageHistoryLoader = new BarChartPresenter(usageHistoryView.barChart,
                    ChartDescriptions.DEFAULT_TYPEFACE);
            trendLoader = new LineChartLoader(usageTrendView.trendChart, trendDate);
        }

        if (!TextUtils.isEmpty(selectedDate)) {
            // The list of launchable app labels is read once here and handed to the loader.
            topAppsLoader = new ChartDataLoader(topFiveAppsView.pieChart,
                    InstalledApps.getLaunchableAppLabels(), selectedDate);
        }

        // This runs on every call, including each delayed retry posted by refreshCards.
        FcmJobService.scheduleMaintenance(MobileSafeApp.getAppContext());
    }

    @Override public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a new view this runs before onResume, so refreshCards can run twice for the same
        // view.
        refreshCards();
    }

    @Override public void onResume() {
        super.onResume();
        refreshCards();
    }

    /**
     * Drops a pending second pass; onResume posts it again while no date is stored.
     */
    @Override public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns "<month> <day> - <year>"; the month name is taken from months_array by index,
     * so that array must have an entry for every value monthOfYear().get() returns.
     */
    private String formatDate(String date) {
        DateTime dateTime = DateTime.parse(date);
        String[] months = getResources().getStringArray(R.array.months_array);
        return months[dateTime.monthOfYear()
                .get()] + " " + dateTime.dayOfMonth()
                .get() + " - " + dateTime.get(DateTimeFieldType.year());
    }

    /**
     * Same format as formatDate, but for earliestDate and wrapped in from_date_string.
     */
    private String formatFromDate() {
        DateTime dateTime = DateTime.parse(earliestDate);
        String[] months = getResources().getStringArray(R.array.months_array);
        return getString(R.string.from_date_string, months[dateTime.monthOfYear()
                        .get()], dateTime.dayOfMonth()
                        .get(),
                dateTime.get(
                        DateTimeFieldType.year()));
    }

    private void refreshCards() {
        // The card is reset on every refresh, so it disappears once the service is on and setup is
        // marked done.
        criticalSettingsView.setVisibility(View.GONE);
        if (!UiUtils.isAccessibilityServiceEnabled(getContext()) || !getPrefManager().isSetupCompleted()) {
            // Display Settings Card if settings are not set Or user has not clicked setup
            criticalSettingsView.setVisibility(View.VISIBLE);
        }

        // Each child of graphRootLayout is set to exactly the screen width: if getScreenWidth
        // returns 1080, every chart card gets a width of 1080, whatever the layout file set.
        int screenWidth = AppUtils.getScreenWidth(getContext());
        int itemCount = graphRootLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View view = graphRootLayout.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = screenWidth;
            view.setLayoutParams(layoutParams);
        }

        // If no date is available yet, load the data again after a short delay
        if (TextUtils.isEmpty(selectedDate)) {
            // Runs a single time, 1500 ms later unless the screen pauses first; only the top-five
            // chart is rebuilt then, while the history and trend charts keep what this pass chose.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    prepareChartLoaders();
                    updateTopFiveChart();
                }
            }, 1500);
        }
        // These four updates run on every refresh, whether or not a delayed pass was posted.
        updateTopFiveChart();
        bindRulesAndApps();
        updateUsageTrendChart();
        updateUsageHistoryChart();
    }

    private void bindRulesAndApps() {
        // The rules card is filled only while isUsageEnabled is false, and hidden otherwise;
        // nothing in this class makes it visible again once it is hidden.
        if (!AppUtils.isUsageEnabled()) {
            try {
                rulesView.setRules(UsageDatabase.getHelper().countAllRules());
            } catch (Exception e) {
            }
        } else {
            rulesView.setVisibility(View.GONE);
        }
        // The second count is the number of launchable apps, read fresh on each refresh.
        usedAppsView.setUsageCounts(UsageDatabase.getHelper().getUsedAppCount(),
                InstalledApps.getLaunchableApps().size());
        appUsageView.setAppUsage(
                AppUtils.formatCompactDuration(UsageDatabase.getHelper().getTotalUsageTime()));
        // The long count is narrowed to int; a value of zero or below makes the card show its
        // default text.
        appConfigView.setAppConfig(
                (int) UsageDatabase.getHelper().countHiddenRules());

        // Both footers show the same "from" date built from earliestDate.
        appUsageView.setFooter(formatFromDate());
        usedAppsView.setFooter(formatFromDate());
    }

    private void updateTopFiveChart() {
        // With no loader, no chart is built, but the card still shows while the accessibility
        // service is on, for example before any usage day has been stored.
        if (topAppsLoader == null) {
            if (!UiUtils.isAccessibilityServiceEnabled(MobileSafeApp.getAppContext())) {
                topFiveAppsView.setVisibility(View.GONE);
            } else {
                topFiveAppsView.setVisibility(View.VISIBLE);
            }
            return;
        }
        pieChart = topFiveAppsView.pieChart;
        // selectedDate is non-null here, because the loader is created only after it has been set.
        topFiveAppsView.setTopFiveUsageDesc(formatDate(selectedDate));
        // The styling below is reapplied on every successful load, after the data arrives.
        subscribe(topAppsLoader.loadChartData(), new ResultCallback<PieData>() {
            @Override public void onSuccess(PieData data) {
                data.setDrawValues(false);
                pieChart.setEnabled(false);
                pieChart.setUsePercentValues(false);
                pieChart.setDrawEntryLabels(false);
                // The hole radius is a percentage of the pie radius, so 95 leaves a thin ring
                // around the centre text.
                pieChart.setHoleRadius(95);
                pieChart.setData(data);

                Legend l = pieChart.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.VERTICAL);
                l.setEnabled(true);

                // Any highlighted slice is cleared before touch is turned off, so no slice stays
                // selected.
                pieChart.highlightValues(null);
                pieChart.setTouchEnabled(false);
                pieChart.setDrawHoleEnabled(true);
                pieChart.setCenterTextSize(24f);
                // The centre text is the total stored usage for selectedDate, read directly from
                // the database inside the callback.
                pieChart.setCenterText(AppUtils.formatLongDuration(
                        UsageDatabase.getHelper().sumUsageOnDate(selectedDate)));
                Description description = pieChart.getDescription();
                description.setText(getString(R.string.top_usage_pie_perday_desc));
                description.setTextSize(10f);
                description.setTextColor(getResources().getColor(R.color.text_color));
                pieChart.invalidate();
                if (!animated) {
                    pieChart.animateXY(1400, 1400);
                }
                animated = true;
            }

            @Override public void onError(Throwable e) {
                // Only the empty-chart text is set here; data from an earlier load stays in the
                // chart.
                pieChart.setNoDataText(getResources().getString(R.string.no_data_avail_title));
            }
        });
    }

    private void updateUsageHistoryChart() {
        // A null loader means trendDate was empty when the dates were chosen.
        if (usageHistoryLoader == null) {
            usageHistoryView.setVisibility(View.GONE);
            return;
        }
        barChart = usageHistoryView.barChart;
        // Built anew on each refresh; the loader from prepareChartLoaders only decides whether the
        // chart is shown.
        usageHistoryLoader = new BarChartPresenter(barChart, ChartDescriptions.DEFAULT_TYPEFACE);
        subscribe(usageHistoryLoader.loadUsageStats(7), new ResultCallback<List<WeightedTag>>() {
            @Override
            public void onSuccess(List<WeightedTag> data) {
                populateBarChart(data);
                if (!animated) {
                    barChart.animateY(2500);
                }
                animated = true;
            }

            @Override public void onError(Throwable throwable) {
                barChart.setNoDataText(getString(R.string.no_data_avail_title));
                throwable.printStackTrace();
            }
        });
    }

    private void populateBarChart(List<WeightedTag> data) {
        ArrayList<BarEntry> values = new ArrayList<>();
        int index = 0;
        // Each tag becomes a bar at x equal to its position in the list, with height point.weight,
        // so three tags give bars at x 0, 1 and 2. The chart data is rebuilt inside the loop, and
        // the last pass leaves a data set holding every entry. An empty list sets no data; only
        // the legend is turned off.
        for (WeightedTag point : data) {
            values.add(new BarEntry(index++, point.weight));
            BarDataSet dataSet = new BarDataSet(values, "");

            dataSet.setDrawIcons(false);
            dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
            dataSet.setColors(AppUtils.CHART_COLORS);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData dataChart = new BarData(dataSets);
            dataChart.setValueTextSize(10f);
            dataChart.setValueTypeface(ChartDescriptions.DEFAULT_TYPEFACE);
            // Bar width is in x-axis units, so 0.9 leaves a gap of 0.1 between neighbouring bars
            // that are one unit apart.
            dataChart.setBarWidth(.9f);

            barChart.setData(dataChart);
            barChart.invalidate();
            barChart.getData().setHighlightEnabled(false);
            barChart.setTouchEnabled(false);
        }
        barChart.getLegend().setEnabled(false);
    }

    private void updateUsageTrendChart() {
        if (trendLoader == null) {
            usageTrendView.setVisibility(View.GONE);
            return;
        }
        lineChart = usageTrendView.trendChart;
        subscribe(trendLoader.loadData(), new ResultCallback<LineData>() {
            @Override public void onSuccess(LineData data) {
                // Fewer than three points, for example two days of data, hide the card instead of
                // drawing a line.
                if (data.getDataSetCount() <= 0 ||
                        data.getDataSetByIndex(0).getEntryCount() <= 2) {
                    usageTrendView.setVisibility(View.GONE);
                } else {
                    if (!animated) {
                        lineChart.animateX(2500);
                    }
                    // The footer is set only when the line is drawn, and it names trendDate.
                    usageTrendView.setFooter(formatDate(trendDate));
                    lineChart.setData(data);
                    lineChart.notifyDataSetChanged();
                    lineChart.setDescription(ChartDescriptions.createBottomDescription(
                            getString(R.string.usage_line_perday_desc), lineChart));

                    lineChart.getData().setHighlightEnabled(false);
                    lineChart.getLegend().setEnabled(false);
                    lineChart.invalidate();
                }
                // This is set even when the card was hidden, so a later success of any chart will
                // not animate.
                animated = true;
            }

            @Override public void onError(Throwable throwable) {
                lineChart.setNoDataText(getString(R.string.no_data_avail_title));
            }
        });
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The shop item is only ever made visible here; when isKnowHowEnabled is false, it keeps
        // the visibility given by the menu resource.
        if (AppUtils.isKnowHowEnabled()) {
            menu.findItem(R.id.action_shop).setVisible(true);
        }
        menu.findItem(R.id.action_help).setVisible(false);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                return true;
            case R.id.action_shop:
                UiUtils.showFragment(getActivity(), new InAppPurchaseFragment());
                return true;
            case R.id.action_share:
                AppUtils.shareApp(getActivity());
                analytics.logAction("menu_share_click");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These handlers carry no id; the matching binding class attaches each one to its card by id.
     * Each tap pushes a new fragment instance.
     */
    @OnClick public void usedAppsViewClick() {
        UiUtils.showFragment(getActivity(), new AppUninstallFragment());
    }

    @OnClick public void appUsageViewClick() {
        UiUtils.showFragment(getActivity(), new AppUsageFragment());
    }

    @OnClick public void rulesViewClick() {
        UiUtils.showFragment(getActivity(), new AppManagementFragment());
    }

    @OnClick public void configViewClick() {
        UiUtils.showFragment(getActivity(), new AppHideFragment());
    }

    @OnClick public void settingsViewClick() {
        // Pressing the dialog's button opens the system accessibility settings and also marks
        // setup complete.
        if (!UiUtils.isAccessibilityServiceEnabled(getContext())) {
            UiUtils.showDialog(getActivity(), getString(R.string.text_service_started_title),
                    getString(R.string.text_service_started_text),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            UiUtils.openAccessibilitySettings(getActivity());
                            getPrefManager().setSetupCompleted(true);
                            AnalyticsTracker.getInstance().logAction("action_settings_click");
                        }
                    }, false, getString(R.string.text_settings), null, null);
        }
        // This runs on the same tap whether or not the dialog was shown, so the first tap marks
        // setup complete and hides the card before the dialog's button is pressed.
        if (!getPrefManager().isSetupCompleted()) {
            getPrefManager().setSetupCompleted(true);
            criticalSettingsView.setVisibility(View.GONE);
            // LENGTH_INDEFINITE keeps the message until it is dismissed or replaced; it is
            // anchored to drawer_layout in the hosting activity.
            Snackbar.make(getActivity().findViewById(R.id.drawer_layout),
                    R.string.setup_completed_text, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    @OnClick public void topFiveViewClick() {
        PerDayUsageGridFragment fragment = new PerDayUsageGridFragment();
        Bundle args = new Bundle();
        // selectedDate is passed as it is and is null while no usage date is stored.
        args.putString("DATE", selectedDate);
        fragment.setArguments(args);
        UiUtils.showFragment(getActivity(), fragment);
    }
}
