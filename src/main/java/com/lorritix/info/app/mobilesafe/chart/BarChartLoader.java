/*
 * Builds horizontal bar charts of per-app usage for one HorizontalBarChart. Each of the three load
 * methods runs InstalledApps.getLaunchableAppLabels and a UsageDatabase query on an RxJava io
 * thread and drops entries through AppUtils.removeHiddenEntries. Then, on the main thread, it
 * applies one of the style methods and converts the list to BarData, with a value formatter that
 * uses the label map. loadData ranks usage by time, while loadTopEntries and loadAllEntries read
 * totals for the key passed to the constructor; loadTopEntries keeps only the count heaviest
 * entries. The labels field is written by the io step and read by the main-thread step of the same
 * subscription.
 */
package com.lorritix.info.app.mobilesafe.chart;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Pair;

import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BarChartLoader {

    HorizontalBarChart chart;
    /**
     * Label map refreshed at the start of each load. It must be assigned before onNext because the
     * map step hands it to the value formatter.
     */
    HashMap<String, String> labels;
    Typeface typeface;
    String key;
    /**
     * Reused by valueSelectedListener, so each selection fills the same RectF instead of
     * allocating a new one.
     */
    protected RectF bounds = new RectF(); // tmp buffer

    /**
     * The io thread runs the label lookup and the query in create; the style call and the data
     * build in map run on the main thread because observeOn comes before map. Query failures go to
     * onError, but the label lookup sits before the try, so an exception from it is not caught
     * there.
     */
    public Observable<BarData> loadData() {

        return Observable.create(new Observable.OnSubscribe<List<WeightedTag>>() {
            @Override
            public void call(Subscriber<? super List<WeightedTag>> subscriber) {

                labels = InstalledApps.getLaunchableAppLabels();

                try {
                    List<WeightedTag> apps = UsageDatabase.getRankedUsageByTime();
                    AppUtils.removeHiddenEntries(apps);
                    subscriber.onNext(apps);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<WeightedTag>, BarData>() {
            @Override
            public BarData call(List<WeightedTag> weightedTags) {

                styleMainBarChart();
                return buildAccentBarDataAlt(weightedTags);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Style for loadData: axis lines and grids are on, x labels are hidden, and both y axes start
     * at zero with minute labels. setFitBars pads the x range so the outer bars are not cut off.
     */
    private void styleMainBarChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.setMaxVisibleValueCount(40);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(true);
        XAxis xAxisL = chart.getXAxis();
        xAxisL.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisL.setTypeface(typeface);
        xAxisL.setDrawAxisLine(true);
        xAxisL.setDrawGridLines(true);
        xAxisL.setGranularity(10f);
        xAxisL.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(new MinutesAxisFormatter());

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setValueFormatter(new MinutesAxisFormatter());

        chart.setFitBars(true);

    }

    /**
     * Used by loadTopEntries. Bars sit at x = 3 * index with width 2, leaving one unit of gap;
     * three apps give bars centered on 0, 3 and 6. Heights are weight / 60, so a weight of 1800
     * gives a bar of 30, which MinutesAxisFormatter labels as minutes. PackageLabelFormatter
     * receives the same list, in the same order as the entries.
     */
    BarData buildBarData(List<WeightedTag> wt) {

        List<BarEntry> values = new ArrayList<>();
        List<IBarDataSet> datasets = new ArrayList<>();

        int i = 0;
        for (WeightedTag parcel : wt) {
            values.add(new BarEntry(3 * i, parcel.weight / 60f));
            i++;
        }

        BarDataSet set1 = new BarDataSet(values, "");

        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        set1.setDrawIcons(false);

        datasets.add(set1);

        BarData data = new BarData(datasets);
        data.setValueTextSize(10f);
        data.setValueTypeface(typeface);
        data.setBarWidth(2f);
        data.setValueFormatter(new PackageLabelFormatter(wt, labels));

        return data;
    }

    /**
     * Used by loadAllEntries. It has the same layout and scaling as buildBarData, but uses
     * AppUtils.CHART_COLORS and labels bars through PackageUsageFormatter.
     */
    BarData buildAccentBarData(List<WeightedTag> wt) {

        List<BarEntry> values = new ArrayList<>();
        List<IBarDataSet> datasets = new ArrayList<>();

        int i = 0;
        for (WeightedTag parcel : wt) {
            values.add(new BarEntry(3 * i, parcel.weight / 60f));
            i++;
        }

        BarDataSet set1 = new BarDataSet(values, "");

        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        set1.setColors(AppUtils.CHART_COLORS);

        set1.setDrawIcons(false);

        datasets.add(set1);

        BarData data = new BarData(datasets);
        data.setValueTextSize(10f);
        data.setValueTypeface(typeface);
        data.setBarWidth(2f);
        data.setValueFormatter(new PackageUsageFormatter(wt, labels));

        return data;
    }

    /**
     * Used by loadData; it builds its BarData the same way as buildAccentBarData.
     */
    BarData buildAccentBarDataAlt(List<WeightedTag> wt) {

        List<BarEntry> values = new ArrayList<>();
        List<IBarDataSet> datasets = new ArrayList<>();

        int i = 0;
        for (WeightedTag parcel : wt) {
            values.add(new BarEntry(3 * i, parcel.weight / 60f));
            i++;
        }

        BarDataSet set1 = new BarDataSet(values, "");

        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        set1.setColors(AppUtils.CHART_COLORS);

        set1.setDrawIcons(false);

        datasets.add(set1);

        BarData data = new BarData(datasets);
        data.setValueTextSize(10f);
        data.setValueTypeface(typeface);
        data.setBarWidth(2f);
        data.setValueFormatter(new PackageUsageFormatter(wt, labels));

        return data;
    }


    /**
     * Sorts the totals ascending by weight, removes hidden entries, then removes from the front
     * until at most count remain, so the heaviest count entries are kept in ascending order. With
     * ten visible entries and count 7, the three lightest are dropped. If count is at or above the
     * list size nothing is removed, and count 0 leaves an empty list.
     */
    public Observable<BarData> loadTopEntries(int count) {

        return Observable.create(new Observable.OnSubscribe<List<WeightedTag>>() {
            @Override
            public void call(Subscriber<? super List<WeightedTag>> subscriber) {

                labels = InstalledApps.getLaunchableAppLabels();

                try {
                    Pair<List<WeightedTag>, Integer> usage = UsageDatabase.getUsageTotals(key);

                    Collections.sort(usage.first, new Comparator<WeightedTag>() {
                        @Override
                        public int compare(WeightedTag weightedTag, WeightedTag t1) {
                            return compareWeights(weightedTag, t1);
                        }

                        public int compareWeights(WeightedTag o1, WeightedTag o2) {
                            return (int) (o1.weight - o2.weight);
                        }

                    });

                    // Hidden entries are dropped before trimming, so the count limit applies to
                    // visible entries only.
                    AppUtils.removeHiddenEntries(usage.first);

                    // keep only the last "count" entries
                    while (count < usage.first.size()) {
                        usage.first.remove(0);
                    }

                    subscriber.onNext(usage.first);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<WeightedTag>, BarData>() {
            @Override
            public BarData call(List<WeightedTag> weightedTags) {

                styleTopBarChart();
                return buildBarData(weightedTags);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same pipeline as loadTopEntries but without sorting or trimming, so entries keep the order
     * in which getUsageTotals returned them. Only the list half of the returned Pair is used.
     */
    public Observable<BarData> loadAllEntries() {

        return Observable.create(new Observable.OnSubscribe<List<WeightedTag>>() {
            @Override
            public void call(Subscriber<? super List<WeightedTag>> subscriber) {

                labels = InstalledApps.getLaunchableAppLabels();

                try {
                    Pair<List<WeightedTag>, Integer> usage = UsageDatabase.getUsageTotals(key);

                    AppUtils.removeHiddenEntries(usage.first);

                    subscriber.onNext(usage.first);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<WeightedTag>, BarData>() {
            @Override
            public BarData call(List<WeightedTag> weightedTags) {

                styleSecondBarChart();
                return buildAccentBarData(weightedTags);
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Writes the selected bar's screen bounds into the shared buffer and looks up its pixel
     * position. The MPPointF comes from the library's object pool, so it is handed back with
     * recycleInstance.
     */
    private OnChartValueSelectedListener valueSelectedListener = new OnChartValueSelectedListener() {

        @Override
        public void onValueSelected(Entry e, Highlight h) {

            // Returns early on a null entry, before the cast to BarEntry.
            if (e == null)
                return;

            RectF bounds = BarChartLoader.this.bounds;
            chart.getBarBounds((BarEntry) e, bounds);

            MPPointF position = chart.getPosition(e, ((BarData) chart.getData()).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency());

            MPPointF.recycleInstance(position);
        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * Style for loadTopEntries: touch is off and value labels are limited to small entry counts.
     * The x labels and the left axis are hidden, leaving the right axis with about five minute
     * labels.
     */
    private void styleTopBarChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.setMaxVisibleValueCount(7);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        XAxis xAxisL = chart.getXAxis();
        xAxisL.setPosition(XAxis.XAxisPosition.TOP);
        xAxisL.setTypeface(typeface);
        xAxisL.setDrawAxisLine(false);
        xAxisL.setDrawGridLines(true);
        xAxisL.setGranularity(10f);
        xAxisL.setLabelCount(5);
        xAxisL.setValueFormatter(new MinutesAxisFormatter());
        xAxisL.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(new MinutesAxisFormatter());
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setLabelCount(5);
        rightAxis.setValueFormatter(new MinutesAxisFormatter());

        chart.setFitBars(true);
    }

    /**
     * date is stored as key, the argument later passed to UsageDatabase.getUsageTotals.
     */
    public BarChartLoader(HorizontalBarChart barChart, Typeface tf, String date) {
        this.chart = barChart;
        this.typeface = tf;
        this.key = date;
    }

    /**
     * Style for loadAllEntries: like styleMainBarChart, but with the left axis hidden, so only the
     * right axis shows minute labels.
     */
    private void styleSecondBarChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.setMaxVisibleValueCount(40);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(true);
        XAxis xAxisL = chart.getXAxis();
        xAxisL.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisL.setTypeface(typeface);
        xAxisL.setDrawAxisLine(true);
        xAxisL.setDrawGridLines(true);
        xAxisL.setGranularity(10f);
        xAxisL.setEnabled(false);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(new MinutesAxisFormatter());
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setValueFormatter(new MinutesAxisFormatter());

        chart.setFitBars(true);
    }
}
