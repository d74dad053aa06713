/*
 * Loads top usage records from UsageDatabase on an IO thread and, on the main thread, configures
 * the wrapped BarChart's axes and styling for them. Each load method returns a cold Observable
 * that does nothing until subscribed, and it passes the list on to the subscriber after styling.
 * loadUsageStats sorts newest first and applies the compact style. loadLastThirtyDays keeps
 * database order and applies the detailed style with a right axis. Neither method sets chart data
 * or redraws the chart.
 */
package com.lorritix.info.app.mobilesafe.chart;

import android.graphics.Typeface;

import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BarChartPresenter {

    /**
     * Chart that both draw methods restyle; since it is shared, the last completed load decides
     * its look.
     */
    BarChart chart;
    Typeface typeface;
    
    public BarChartPresenter(BarChart chart, Typeface typeface) {
        this.chart = chart;
        this.typeface = typeface;
    }

    /**
     * Query errors reach the subscriber's onError. subscribeOn places the query on the IO
     * scheduler, while observeOn moves sorting and styling to the main thread, where chart views
     * must be touched.
     */
    public Observable<List<WeightedTag>> loadUsageStats(final int days) {
        return Observable.create(new Observable.OnSubscribe<List<WeightedTag>>() {
            @Override
            public void call(Subscriber<? super List<WeightedTag>> subscriber) {
                try {
                    subscriber.onNext(UsageDatabase.getTopUsage(days));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<WeightedTag>>() {
            @Override
            public void call(List<WeightedTag> weightedMap) {
                // Sorts in place by parsing each displayLabel as a Joda DateTime and comparing in
                // reverse, so the newest comes first. For example, the 5th of a month sorts before
                // the 3rd. A label Joda cannot parse throws, and that reaches onError.
                Collections.sort(weightedMap, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        WeightedTag weightedPojo1 = (WeightedTag) o1;
                        WeightedTag weightedPojo2 = (WeightedTag) o2;
                        return compareDates(weightedPojo1, weightedPojo2);
                    }

                    public int compareDates(WeightedTag d1, WeightedTag d2)
                    {
                        org.joda.time.DateTime dateTime1 = new org.joda.time.DateTime(d1.displayLabel);
                        org.joda.time.DateTime dateTime2 = new org.joda.time.DateTime(d2.displayLabel);
                        return dateTime2.compareTo(dateTime1);
                    }
                });
                // Runs after sorting because DateAxisFormatter reads labels by position from this
                // same list.
                drawCompactChart(weightedMap);


            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same pipeline as loadUsageStats, with a fixed 30-day window and no sorting.
     */
    public Observable<List<WeightedTag>> loadLastThirtyDays() {
        return Observable.create(new Observable.OnSubscribe<List<WeightedTag>>() {
            @Override
            public void call(Subscriber<? super List<WeightedTag>> subscriber) {
                try {
                    subscriber.onNext(UsageDatabase.getTopUsage(30));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<WeightedTag>>() {
            @Override
            public void call(List<WeightedTag> stats) {
                drawDetailedChart(stats);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Compact style: no right axis, up to 7 day labels on the x axis, and minutes on the left axis
     * starting at zero.
     */
    private void drawCompactChart(List<WeightedTag> weightedMap) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        // true selects the short month-number/day labels.
        DateAxisFormatter formatter = new DateAxisFormatter(chart, weightedMap, true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(formatter);

        MinutesAxisFormatter custom = new MinutesAxisFormatter();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setLabelCount(5);
        leftAxis.setAxisMinimum(0f);

        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Detailed style: both y axes show minutes from zero, the x axis has 5 labels with month
     * names, and value text is hidden once more than 25 bars are visible.
     */
    private void drawDetailedChart(List<WeightedTag> stats) {

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // no values are drawn if more than 25 entries are visible
        chart.setMaxVisibleValueCount(25);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        // false selects month-name labels.
        DateAxisFormatter formatter = new DateAxisFormatter(chart, stats, false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // only intervals of 1 day
        xAxis.setLabelCount(5);
        xAxis.setValueFormatter(formatter);

        MinutesAxisFormatter custom = new MinutesAxisFormatter();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

    }

}
