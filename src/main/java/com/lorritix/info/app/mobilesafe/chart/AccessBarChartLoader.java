/*
 * Loads the seven entries returned by UsageDatabase.getTopStats(7) and turns them into a grouped
 * bar chart with three series per entry: allowed, blocked and exempted counts. loadData fetches
 * the list on an RxJava io thread, then switches to the Android main thread, where buildChartData
 * styles the chart's axes and legend and builds the BarData. The returned Observable does no work
 * until it is subscribed, and the subscriber receives the finished data. The chart, typeface and
 * context come from the constructor and are shared by every call.
 */
package com.lorritix.info.app.mobilesafe.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model2.TextPayload;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccessBarChartLoader {

    /**
     * Public and static, so one value is shared by all instances and is visible outside the class.
     * buildChartData leaves it at 1, the x position of the first group of bars.
     */
    public static int groupStartX = 0;

    BarChart barChart;
    Typeface typeface;
    Context context;

    /**
     * subscribeOn(Schedulers.io()) makes the database read inside create run off the main thread.
     * Because observeOn comes before map, buildChartData, which touches chart views, runs on the
     * main thread. An exception from the query reaches the subscriber through onError instead of
     * being thrown.
     */
    public Observable<BarData> loadData() {

        return Observable.create(new Observable.OnSubscribe<List<TextPayload>>() {
            @Override
            public void call(Subscriber<? super List<TextPayload>> subscriber) {

                try {

                    List<TextPayload> textPayloadList = UsageDatabase.getTopStats(7);

                    subscriber.onNext(textPayloadList);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<TextPayload>, BarData>() {
            @Override
            public BarData call(List<TextPayload> details) {

                return buildChartData(details);
            }
        }).subscribeOn(Schedulers.io());
    }

    private BarData buildChartData(List<TextPayload> textPayloadList) {

        // Chart Style //

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);

        barChart.setMaxVisibleValueCount(50);

        barChart.setPinchZoom(false);

        barChart.setDrawGridBackground(false);

        XAxis xl = barChart.getXAxis();
        xl.setTypeface(typeface);
        xl.setGranularity(1f);
        xl.setCenterAxisLabels(true);
        // DateAxisFormatter receives the same list that the bars below are built from. Granularity
        // 1 keeps label steps at whole x values, which matches one group per entry.
        xl.setValueFormatter(new DateAxisFormatter(barChart, textPayloadList));

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setValueFormatter(new TimesAxisFormatter());
        leftAxis.setDrawGridLines(true);
        leftAxis.setSpaceTop(35f);
        // Counts start at zero, and setSpaceTop(35f) leaves extra room above the tallest bar.
        leftAxis.setAxisMinimum(0f);

        barChart.getAxisRight().setEnabled(false);

        // Chart Data //


        groupStartX = 0;
        List<BarEntry>[] values = new List[]{
                new ArrayList<>(),
                new ArrayList<>(),
                new ArrayList<>()
        };

        List<IBarDataSet> datasets = new ArrayList<>();

        groupStartX = 1;

        // x starts at 1 and rises by one per entry, and each entry adds one point to all three
        // lists, so the series stay aligned; seven stats give x values 1 to 7. An empty list gives
        // three empty series.
        int i = 1;
        for (TextPayload entry : textPayloadList) {
            values[0].add(new BarEntry(i, entry.allowCount));
            values[1].add(new BarEntry(i, entry.blockCount));
            values[2].add(new BarEntry(i, entry.exemptCount));

            i++;
        }

        com.github.mikephil.charting.components.Legend l = barChart.getLegend();
        l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(true);
        l.setTypeface(typeface);
        l.setYOffset(0f);
        l.setXOffset(10f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);

        // The series order allow, block, exempt matches values[0], values[1] and values[2]. Labels
        // come from the application context, while colors come from the context passed to the
        // constructor.
        BarDataSet firstDataSet = new BarDataSet(values[0], MobileSafeApp.getContext().getString(R.string.label_accessed));
        firstDataSet.setColor(context.getResources().getColor(R.color.access_color));

        BarDataSet secondDataSet = new BarDataSet(values[1], MobileSafeApp.getContext().getString(R.string.label_blocked));
        secondDataSet.setColor(context.getResources().getColor(R.color.block_color));

        BarDataSet thirdDataSet = new BarDataSet(values[2], MobileSafeApp.getContext().getString(R.string.label_exempted));
        thirdDataSet.setColor(context.getResources().getColor(R.color.exempt_color));

        datasets.add(firstDataSet);
        datasets.add(secondDataSet);
        datasets.add(thirdDataSet);

        BarData data = new BarData(datasets);
        data.setValueFormatter(null);

        data.setValueTypeface(typeface);

        return data;
    }

    public AccessBarChartLoader(Context context, BarChart barChart, Typeface tf) {
        this.barChart = barChart;
        this.typeface = tf;
        this.context = context;
    }
}
