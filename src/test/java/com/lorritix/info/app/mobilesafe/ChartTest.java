/*
 * Opens the usage chart sheets the way a user does and checks each chart tab's data against
 * threeDaysOfUsage, then checks that share writes a PNG to the cache and offers it through a
 * content URI. points turns any chart's data sets into one comparable string. sheet and tab
 * settle, and usageByDate waits with until because the date list is loaded off the main thread.
 * Two further tests run the bar loaders on real io threads to see which thread styles the chart,
 * and subscribe errors with no callback, or after the sheet has gone, to show that neither one
 * throws.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.widget.AbsListView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.chart.BarChartLoader;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.BaseBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.knowhowprotector.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import rx.plugins.RxJavaHooks;
import rx.Observable;

/** Job 31: the chart sheets of the usage screens, and sharing a chart. */
public class ChartTest extends AppTestCase {

    /**
     * The URI that share must produce for cache/images/image.png under the provider authority
     * given here.
     */
    private static final Uri IMAGE =
            Uri.parse("content://com.lorritix.info.app.mobilesafe.sharegraph/images/image.png");

    /**
     * Finds the sheet's DialogFragment by tag after settling and returns its dialog; a missing tag
     * fails with a NullPointerException.
     */
    private static Dialog sheet(DashboardActivity dashboard, String tag) {
        settle();
        return ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Settles after switching, so the chart of the new tab has loaded before points reads it.
     */
    private static void tab(Dialog sheet, int item) {
        ((BottomNavigationView) sheet.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        settle();
    }

    /** The chart's data sets, "label: value, ...", each value as the chart labels it; a line's as "x=y". */
    private static String points(Dialog sheet, int id) {
        Chart<?> chart = sheet.findViewById(id);
        List<String> sets = new ArrayList<>();
        for (IDataSet<? extends Entry> set : chart.getData().getDataSets()) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                // Pie entries print their label and value, for example "Chat 1800.0". Other
                // entries use the data set's value formatter when it has one, otherwise the raw
                // float. Line charts put the x value, rounded, in front.
                String value = entry instanceof PieEntry ? ((PieEntry) entry).getLabel() + " " + entry.getY()
                        : set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, null)
                        : String.valueOf(entry.getY());
                values.add(chart instanceof LineChart ? Math.round(entry.getX()) + "=" + value : value);
            }
            // A data set with an empty label gets no "label: " prefix, so a single unlabelled set
            // reads as a bare list.
            sets.add((set.getLabel().isEmpty() ? "" : set.getLabel() + ": ") + String.join(", ", values));
        }
        return String.join("; ", sets);
    }

    /** The usage-by-date screen, its dates loaded. */
    private static AbsListView usageByDate(DashboardActivity dashboard) {
        AbsListView dates = drawer(dashboard, R.id.nav_usage).getView().findViewById(R.id.app_list);
        // The dates are loaded off the main thread, so the test waits until all three days with
        // usage appear.
        until(() -> dates.getCount() == 3);
        return dates;
    }

    /** Share sends the active chart as cache/images/image.png through the FileProvider. */
    private Intent share(DashboardActivity dashboard, Dialog sheet) throws Exception {
        sheet.findViewById(R.id.button_share).performClick();
        Intent chooser = nextStarted(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The image must arrive both as EXTRA_STREAM and as the intent's data, with read
        // permission granted, so the receiving app can open the URI.
        assertEquals(IMAGE, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(IMAGE, send.getData());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes are read back from the cache directory itself, so the share fails unless the
        // image was actually written there.
        byte[] png = Files.readAllBytes(new File(app.getCacheDir(), "images/image.png").toPath());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        return send;
    }

    @Test
    public void usageSheetChartsItsTabsAndSharesTheChart() throws Exception {
        signIn();
        threeDaysOfUsage();
        DashboardActivity dashboard = openDashboard();
        usageByDate(dashboard);
        shadowOf(dashboard).clickMenuItem(R.id.menu_app_usage_chart);
        Dialog sheet = sheet(dashboard, "AppUsageBottomSheetFragment");

        // Minutes a date, newest first; all-time minutes an app, Game hidden; events a date.
        assertEquals("70.0, 120.0, 60.0", points(sheet, R.id.chart_app_usage_bar));
        tab(sheet, R.id.menu_app_usage);
        assertEquals("Chat: 140.0 mins, Notes: 35.0 mins", points(sheet, R.id.chart_usage_horizontal_bar));
        tab(sheet, R.id.menu_usage_access);
        // The event chart runs oldest day first. Allowed records are counted per day: 2, then 2
        // (Chat and Game), then 3. The zero-minute block records give 0, 1, 1, and the single
        // exemption gives 0, 0, 1.
        assertEquals("Accessed: 2.0, 2.0, 3.0; Blocked: 0.0, 1.0, 1.0; Exempted: 0.0, 0.0, 1.0",
                points(sheet, R.id.chart_abe_multibar));

        share(dashboard, sheet);
    }

    @Test
    public void daySheetChartsItsTabsAndSharesTheChart() throws Exception {
        signIn();
        threeDaysOfUsage();
        DashboardActivity dashboard = openDashboard();
        AbsListView dates = usageByDate(dashboard);
        // Row 0 is the newest day, so the day sheet shows the last of the three.
        dates.performItemClick(dates.getAdapter().getView(0, null, dates), 0, 0);
        settle();
        shadowOf(dashboard).clickMenuItem(R.id.menu_app_usage_chart);
        Dialog sheet = sheet(dashboard, "PerDayAppUsageBottomSheetFragment");

        // 11 March: seconds an app, Game hidden; minutes an app; minutes an hour, all apps.
        assertEquals("Chat 1800.0, Notes 900.0", points(sheet, R.id.chart_top_usage));
        tab(sheet, R.id.menu_app_usage);
        assertEquals("Chat: 30.0 mins, Notes: 15.0 mins", points(sheet, R.id.chart_usage_horizontal_bar));
        tab(sheet, R.id.menu_usage_access);
        // One point per hour from 8 to 24. Chat's 30 minutes fall at 9, Notes' 15 at 14, and
        // Game's 25 at 16, so this chart includes the hidden app.
        assertEquals("8=0.0, 9=30.0, 10=0.0, 11=0.0, 12=0.0, 13=0.0, 14=15.0, 15=0.0, 16=25.0, 17=0.0,"
                + " 18=0.0, 19=0.0, 20=0.0, 21=0.0, 22=0.0, 23=0.0, 24=0.0",
                points(sheet, R.id.chart_app_access_line));

        assertEquals("Shared from MobileSafe", share(dashboard, sheet).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The loaders read on the io threads; the chart they style is the main thread's. */
    @Test
    public void barLoadersStyleTheChartOnTheMainThread() {
        // Clearing the hook puts the real io scheduler back for this test, so the loaders
        // genuinely run off the main thread.
        RxJavaHooks.setOnIOScheduler(null);
        final List<Thread> styled = Collections.synchronizedList(new ArrayList<Thread>());
        // The overridden setFitBars records which thread styles the chart; each of the three loads
        // below is expected to call it once.
        BarChartLoader loader = new BarChartLoader(new HorizontalBarChart(app) {
            @Override
            public void setFitBars(boolean enabled) {
                styled.add(Thread.currentThread());
            }
        }, null, "2026-03-11");
        loader.loadData().subscribe();
        loader.loadTopEntries(5).subscribe();
        loader.loadAllEntries().subscribe();
        // until keeps idling the main looper, which lets work posted there from the io threads
        // run.
        until(() -> styled.size() == 3);
        for (Thread thread : styled)
            assertSame(Looper.getMainLooper().getThread(), thread);
    }

    /** An error that no callback takes, or that comes after the sheet is closed, is dropped. */
    @Test
    public void errorsWithNoOneToTakeThemAreDropped() {
        signIn();
        threeDaysOfUsage();
        DashboardActivity dashboard = openDashboard();
        usageByDate(dashboard);
        BaseFragment usage = (BaseFragment) dashboard.getCurrentFragment();
        // An error with a null callback; the test passes as long as it is dropped without
        // throwing.
        usage.subscribe(Observable.error(new IOException()), null);

        shadowOf(dashboard).clickMenuItem(R.id.menu_app_usage_chart);
        settle();
        BaseBottomSheetFragment sheet = (BaseBottomSheetFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("AppUsageBottomSheetFragment");
        sheet.getDialog().findViewById(R.id.close_button).performClick();
        settle();
        assertFalse(sheet.isAdded());
        // The sheet was removed before this subscribe, so its error must be dropped even though a
        // callback is given.
        sheet.subscribe(usage, Observable.error(new IOException()), new ResultCallback<Object>() {
            @Override public void onSuccess(Object result) { }
            @Override public void onError(Throwable throwable) { }
        });
    }
}
