/*
 * Walks the usage reports from the dashboard drawer: dates with daily totals, one date's grid of
 * apps, that date's event log and one app's history by date, fed by AppTestCase helpers such as
 * threeDaysOfUsage and use. The row, rows, tap and list helpers read every report the same way,
 * rendering adapter rows with a null convertView and pulling text from the TextViews named by ids.
 * The reports load asynchronously, so each step waits with until for a known count before reading.
 * The tap helper settles after the click, so the next fragment is current when the caller reads
 * it.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.fragment.dashboard.DashboardHomeFragmentV2;
import com.lorritix.info.app.mobilesafe.fragment.summary.AppPerDayUsageFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.PerDayUsageGridFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.UsageStepperFragment;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

/** The usage reports: by date (27), one day's apps (28) and events (29), one app's history (30). */
public class UsageReportTest extends AppTestCase {

    private static View row(AbsListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row's texts, joined with " | ". */
    private static List<String> rows(AbsListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            List<CharSequence> texts = new ArrayList<>();
            for (int id : ids)
                texts.add(((TextView) row.findViewById(id)).getText());
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void tap(AbsListView list, int position) {
        // The position is passed as the id too, and settle lets the resulting fragment change
        // finish before getCurrentFragment is read.
        list.performItemClick(row(list, position), position, position);
        settle();
    }

    private static AbsListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.app_list);
    }

    /** The usage-by-date list, opened from the drawer once the first data has loaded. */
    private AbsListView usageByDate(DashboardActivity dashboard) {
        AbsListView dates = list(drawer(dashboard, R.id.nav_usage));
        // Three rows is what threeDaysOfUsage yields; reading sooner could see a partly loaded
        // list.
        until(() -> dates.getCount() == 3);
        return dates;
    }

    private static final int[] DATE_ROW = {R.id.day_of_week, R.id.month, R.id.date_full};

    @Test
    public void usageByDateListsEachDateWithItsTotal() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        drawer(dashboard, R.id.nav_usage);
        // With no usage recorded the report shows a No data dialog instead, and confirming it
        // returns to the home fragment.
        until(() -> latestDialog() != null);
        assertEquals("No data", title(latestDialog()));
        confirm();
        settle();
        assertEquals(DashboardHomeFragmentV2.class, dashboard.getCurrentFragment().getClass());

        threeDaysOfUsage();
        AbsListView dates = usageByDate(dashboard);
        // By default newest first, with daily totals of 70, 120 and 60 minutes.
        assertEquals(Arrays.asList("Wednesday | March | 70 mins", "Tuesday | March | 120 mins",
                "Monday | March | 60 mins"), rows(dates, DATE_ROW));

        shadowOf(dashboard).clickMenuItem(R.id.menu_app_usage_sort);
        // The sort menu reverses the order. The wait keys on column 0 of the first cursor row
        // becoming the oldest date, so the reload has finished before the rows are read.
        until(() -> "2026-03-09".equals(((Cursor) dates.getItemAtPosition(0)).getString(0)));
        assertEquals(Arrays.asList("Monday | March | 60 mins", "Tuesday | March | 120 mins",
                "Wednesday | March | 70 mins"), rows(dates, DATE_ROW));
    }

    @Test
    public void aDayShowsTheAppsUsedLeavingHiddenOnesOut() {
        signIn();
        threeDaysOfUsage();
        DashboardActivity dashboard = openDashboard();
        tap(usageByDate(dashboard), 0);

        Fragment day = dashboard.getCurrentFragment();
        assertEquals(PerDayUsageGridFragment.class, day.getClass());
        // The day screen takes the tapped date as its title, in day-month-year form.
        assertEquals("11-Mar-2026", dashboard.getTitle().toString());
        // Hidden apps are left out of the grid, so only Chat and Notes are listed.
        assertEquals(Arrays.asList("Chat | 30 M: 0 S", "Notes | 15 M: 0 S"),
                rows(list(day), R.id.appName, R.id.usage));
    }

    @Test
    public void aDaysLogListsItsEventsLeavingHiddenAppsOut() {
        signIn();
        threeDaysOfUsage();
        DashboardActivity dashboard = openDashboard();
        tap(usageByDate(dashboard), 0);
        shadowOf(dashboard).clickMenuItem(R.id.menu_app_usage_list);
        settle();

        Fragment log = dashboard.getCurrentFragment();
        assertEquals(AppPerDayUsageFragment.class, log.getClass());
        until(() -> list(log).getCount() > 0);
        // Newest event first; only Accessed rows carry a duration, and Blocked and Exempted rows
        // leave it empty.
        assertEquals(Arrays.asList(
                "Notes | 02:00:00 PM | Accessed | 15 M: 0 S",
                "Chat | 09:46:00 AM | Exempted | ",
                "Chat | 09:45:00 AM | Blocked | ",
                "Chat | 09:00:00 AM | Accessed | 30 M: 0 S"),
                rows(list(log), R.id.app_name, R.id.time, R.id.allowed, R.id.access_time));
    }

    @Test
    public void anAppsHistoryHasAStepPerDate() {
        signIn();
        threeDaysOfUsage();
        DashboardActivity dashboard = openDashboard();
        tap(usageByDate(dashboard), 0);
        // First the newest day, then the first app in its grid, Chat, which leads with 30 minutes.
        tap(list(dashboard.getCurrentFragment()), 0);

        Fragment history = dashboard.getCurrentFragment();
        assertEquals(UsageStepperFragment.class, history.getClass());
        assertEquals("Usage of Chat", dashboard.getTitle().toString());
        List<String> steps = new ArrayList<>();
        collectTexts(history.getView().findViewById(R.id.stepper), steps);
        // One numbered step per date with usage, newest first. Each shows the day's time and its
        // access, block and exemption counts, with a count of 1 in the singular and 0 in the
        // plural.
        assertEquals(Arrays.asList(
                "1.  Wednesday, March 11, 2026", "Used for 30 Min(s) ", "1 access", "1 block", "1 exemption",
                "2.  Tuesday, March 10, 2026", "Used for 1 Hour(s) 10 Min(s) ", "1 access", "1 block",
                "0 exemptions",
                "3.  Monday, March 9, 2026", "Used for 40 Min(s) ", "1 access", "0 blocks", "0 exemptions"),
                steps);
    }

    @Test
    public void shortTotalsReadInSecondsAndGoneAppsAsUninstalled() {
        signIn();
        installApp("com.example.chat", "Chat");
        // One use of 45 seconds, then 1, 119 and 120 minutes on the days after; the 120-minute use
        // belongs to a package that was never installed.
        long day = new DateTime("2026-03-09T10:00").getMillis();
        AppStateStore.recordUsage("com.example.chat", day, day + 45000, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2026-03-10T10:00", 1, UsageRecord.Action.ALLOW);
        use("com.example.chat", "2026-03-11T10:00", 119, UsageRecord.Action.ALLOW);
        use("com.example.gone", "2026-03-12T10:00", 120, UsageRecord.Action.ALLOW);
        DashboardActivity dashboard = openDashboard();
        AbsListView dates = list(drawer(dashboard, R.id.nav_usage));
        // Four dates with usage, so four rows.
        until(() -> dates.getCount() == 4);

        // Under an hour reads well, up to two hours normal, from two hours badly.
        int good = app.getResources().getColor(R.color.color_positve);
        int normal = app.getResources().getColor(R.color.color_normal);
        int bad = app.getResources().getColor(R.color.color_negative);
        List<String> totals = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TextView total = row(dates, i).findViewById(R.id.date_full);
            totals.add(total.getText().toString());
            colours.add(total.getCurrentTextColor());
        }
        // Newest first; a total under a minute reads in seconds.
        assertEquals(Arrays.asList("120 mins", "119 mins", "1 min", "45 sec"), totals);
        // Worked: 120 minutes is two hours, so bad; 119 minutes is over an hour but under two, so
        // normal; 1 minute and 45 seconds are under an hour, so good.
        assertEquals(Arrays.asList(bad, normal, good, good), colours);

        // An app since removed keeps its usage under the uninstalled label.
        tap(dates, 0);
        AbsListView grid = list(dashboard.getCurrentFragment());
        // The removed app's 120 minutes read as 2 H: 0 M: 0 S under the uninstalled label.
        assertEquals(Arrays.asList("Uninstalled | 2 H: 0 M: 0 S"), rows(grid, R.id.appName, R.id.usage));
        shadowOf(dashboard).clickMenuItem(R.id.menu_app_usage_list);
        settle();
        AbsListView log = list(dashboard.getCurrentFragment());
        until(() -> log.getCount() == 1);
        assertEquals(Arrays.asList("Uninstalled | Accessed"), rows(log, R.id.app_name, R.id.allowed));
        tap(log, 0);
        // The history opened from the log also uses the uninstalled label in its title.
        assertEquals("Usage of Uninstalled", dashboard.getTitle().toString());
    }

    /**
     * Collects texts depth first in child order, so the list follows the stepper's layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
