/*
 * Robolectric tests drive DashboardActivity over usage rows and installed apps that the shared
 * AppTestCase helpers seed, then read the cards' text views, the pie and bar charts and the
 * fragments the cards open. Each test signs in first and, where the day matters, pins the Joda
 * clock with DateTimeUtils so that today and the latest day are fixed. The charts are read back as
 * plain values: slices as a label plus seconds, bars as minutes per day. Some tests idle the main
 * looper so that passes the dashboard posts for later run before the asserts.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.summary.AppUsageFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.PerDayUsageGridFragment;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.knowhowprotector.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The dashboard (jobs 12 and 32). */
public class DashboardTest extends AppTestCase {

    @Test
    public void closingTheDashboardQuicklyStillSchedulesMaintenanceOnce() {
        signIn();
        // The activity is created, paused, stopped and destroyed before the looper is idled, so
        // anything it posted for later runs only after the screen is gone, and it must neither
        // fail nor schedule twice.
        Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
        // Usage arrives before the no-usage-yet second pass would run; the screen is gone by then.
        use("com.example.chat", "2026-03-11T09:00", 30, UsageRecord.Action.ALLOW);
        // Idling two seconds of main-looper time runs those posted passes; afterwards exactly one
        // job is pending, with the id checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(1001, scheduler.getAllPendingJobs().get(0).getId());
    }

    /**
     * Returns the label_desc text inside the card with the given view id; every card has its own
     * label_desc, so the lookup is scoped to the card first.
     */
    private static String card(DashboardActivity dashboard, int card) {
        return ((TextView) dashboard.findViewById(card).findViewById(R.id.label_desc)).getText().toString();
    }

    /**
     * Lists the pie's single data set as "label value" strings in chart order; values are seconds,
     * so 30 minutes reads as 1800.0.
     */
    private static List<String> slices(PieChart pie) {
        List<String> slices = new ArrayList<>();
        for (PieEntry slice : pie.getData().getDataSet().getValues())
            slices.add(slice.getLabel() + " " + slice.getValue());
        return slices;
    }

    @Test
    public void cardsSumUpTheUsageAndOpenTheirScreens() {
        signIn();
        threeDaysOfUsage();
        UsageDatabase.getHelper().addRule(
                new Rule("com.example.chat", Rule.RuleType.USAGE, "1", "hours", "day"));
        DashboardActivity dashboard = openDashboard();

        assertEquals("1 rule set", card(dashboard, R.id.dashboard_rules_view));
        assertEquals("3 of 4 apps used", card(dashboard, R.id.dashboard_used_apps_view));
        assertEquals("4 H:10 M", card(dashboard, R.id.dashboard_app_usage_view));
        assertEquals("1 app configured", card(dashboard, R.id.dashboard_app_config_view));
        assertEquals("From March 9, 2026", ((TextView) dashboard.findViewById(R.id.dashboard_app_usage_view)
                .findViewById(R.id.dashboard_footer)).getText().toString());
        // The latest day's top apps (Game hidden) around that day's whole total.
        assertEquals("Top apps on March 11 - 2026", card(dashboard, R.id.dashboard_topfive_view));
        PieChart pie = dashboard.findViewById(R.id.pie_dashboard);
        // Worked: the slices below add up to 1800 + 900 = 2700 seconds, which is 45 minutes, while
        // the centre shows 70 minutes, so 25 minutes of that day count in the centre without a
        // slice.
        assertEquals("1 Hrs:10 Mins", pie.getCenterText().toString());
        assertEquals(Arrays.asList("Chat 1800.0", "Notes 900.0"), slices(pie));

        dashboard.findViewById(R.id.dashboard_topfive_view).performClick();
        settle();
        assertEquals(PerDayUsageGridFragment.class, dashboard.getCurrentFragment().getClass());
        // The grid fragment gets the tapped day as a yyyy-MM-dd string under "DATE".
        assertEquals("2026-03-11", dashboard.getCurrentFragment().getArguments().getString("DATE"));
        // Back returns to the cards, so the next card's click is handled by the dashboard again.
        dashboard.onBackPressed();
        settle();
        dashboard.findViewById(R.id.dashboard_app_usage_view).performClick();
        settle();
        assertEquals(AppUsageFragment.class, dashboard.getCurrentFragment().getClass());
        AbsListView dates = dashboard.getCurrentFragment().getView().findViewById(R.id.app_list);
        // The list fills after the fragment is shown, so the test polls until it holds three rows
        // instead of reading the count at once.
        until(() -> dates.getCount() == 3);
    }

    @Test
    public void todaysFirstUsageFillsTheTopAppsChartAlone() {
        signIn();
        enableService();
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2026-03-12T20:00:00").getMillis());
        DashboardActivity dashboard = openDashboard();
        PieChart pie = dashboard.findViewById(R.id.pie_dashboard);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_topfive_view).getVisibility());
        // The top-apps card is already visible, but no data has been set on its pie yet.
        assertNull(pie.getData());

        // Usage arrives before the dashboard looks again; the top four apps and the rest.
        int minutes = 70;
        // The minutes -= 10 step runs before each use, so the six apps get 60, 50, 40, 30, 20 and
        // 10 minutes, a clear order with no ties.
        for (String app : new String[]{"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"}) {
            installApp("com.example." + app.toLowerCase(), app);
            use("com.example." + app.toLowerCase(), "2026-03-12T10:00", minutes -= 10,
                    UsageRecord.Action.ALLOW);
        }
        // The 1.5 seconds of idle time let the dashboard's later look run on the main looper;
        // settle then drains whatever that look started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        settle();
        // Worked: the top four keep their own slices, from 3600 down to 1800 seconds, and Echo's
        // 20 plus Foxtrot's 10 minutes fold into Others as 1800. The centre adds all six, 210
        // minutes, shown as 3 Hrs:30 Mins.
        assertEquals(Arrays.asList("Alpha 3600.0", "Bravo 3000.0", "Charlie 2400.0", "Delta 1800.0",
                "Others 1800.0"), slices(pie));
        assertEquals("3 Hrs:30 Mins", pie.getCenterText().toString());
        assertEquals("Top apps on March 12 - 2026", card(dashboard, R.id.dashboard_topfive_view));
        // Today alone is no history and no trend.
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_app_history_view).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_usage_trend_view).getVisibility());
    }

    @Test
    public void usageHistoryRunsInDateOrderAcrossTheNewYear() {
        signIn();
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2026-01-02T20:00:00").getMillis());
        use("com.example.chat", "2025-12-30T10:00", 10, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2025-12-31T10:00", 20, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2026-01-01T10:00", 30, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2026-01-02T10:00", 40, UsageRecord.Action.ALLOW);
        DashboardActivity dashboard = openDashboard();
        // The bar chart's first data set holds one entry per day, and each entry's y value is
        // minutes.
        IBarDataSet bars = ((BarChart) dashboard.findViewById(R.id.bar_dashboard)).getData().getDataSetByIndex(0);
        List<Float> minutes = new ArrayList<>();
        for (int i = 0; i < bars.getEntryCount(); i++)
            minutes.add(bars.getEntryForIndex(i).getY());
        // Bars run newest first, from 40 for today down to 10 for three days earlier, so the days
        // on either side of the year change keep their places.
        assertEquals(Arrays.asList(40f, 30f, 20f, 10f), minutes);
    }
}
