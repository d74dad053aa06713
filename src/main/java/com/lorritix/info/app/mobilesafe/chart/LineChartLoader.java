/*
 * Plots one day of hourly usage as a dashed, filled line. loadData reads
 * UsageDatabase.getHourlyUsage for the key given to the constructor on an RxJava io thread. On the
 * main thread, styleLineChart then sets up the axes and viewport, and buildLineData turns the
 * hourly values into entries. The line skips leading hours with no positive value, starts one hour
 * before the first positive one and is closed at hour 24 with the last reported value.
 */
package com.lorritix.info.app.mobilesafe.chart;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model2.ProgressValue;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LineChartLoader {

    LineChart chart;
    String key;

    /**
     * Query errors reach the subscriber through onError. Styling and data building run in map on
     * the main thread, since observeOn comes before it.
     */
    public Observable<LineData> loadData() {

        return Observable.create(new Observable.OnSubscribe<List<ProgressValue>>() {
            @Override
            public void call(Subscriber<? super List<ProgressValue>> subscriber) {

                try {
                    List<ProgressValue> details = UsageDatabase.getHourlyUsage(key);
                    subscriber.onNext(details);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<ProgressValue>, LineData>() {
            @Override
            public LineData call(List<ProgressValue> details) {

                styleLineChart();
                return buildLineData(details);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Touch is disabled, so the drag and scale settings below have no effect while it stays off.
     */
    private void styleLineChart() {

        chart.setDrawGridBackground(true);

        // no description text
        chart.getDescription().setEnabled(false);

        // disable touch gestures
        chart.setTouchEnabled(false);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(5f, 5f, 0f);

        YAxis leftAxis = chart.getAxisLeft();
        // Clears any limit lines left on the chart's left axis, so each load starts with none.
        leftAxis.removeAllLimitLines(); // reset all limit lines

        leftAxis.setValueFormatter(new MinutesAxisFormatter());

        // limit lines are drawn behind data (and not on top)
        leftAxis.enableGridDashedLine(5f, 5f, 0);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        chart.getAxisRight().setEnabled(false);

        // At most 24 x units are visible at once, one per hour, and zoom is capped at 40 times on
        // each axis. HourAxisFormatter supplies the x labels.
        chart.setVisibleXRangeMaximum(24);
        chart.getViewPortHandler().setMaximumScaleY(40);
        chart.getViewPortHandler().setMaximumScaleX(40);

        chart.getXAxis().setValueFormatter(new HourAxisFormatter());
    }

    /**
     * marker stays true until the first positive value; while it is true, non-positive values are
     * skipped, and once it flips every later value is kept, zeros included. Hours 0 to 5 with
     * values 0, 0, 0, 4, 2, 0 give (2,0), (3,4), (4,2), (5,0) and then (24,0). If no value is ever
     * positive, only the closing point at 24 is added.
     */
    LineData buildLineData(List<ProgressValue> details) {
        ArrayList<Entry> values = new ArrayList<>();

        boolean marker = true;
        ProgressValue lastDetail = null;
        for (ProgressValue detail : details) {

            // Keeps this value if the line has already started or if the value is positive.
            if (!marker || !(detail.value <= 0)) {
                if (marker) {
                    if (lastDetail != null) {
                        // start the line at the point just before the first positive value
                        values.add(new Entry(lastDetail.hour, lastDetail.value));
                    }
                    marker = false;
                }
                values.add(new Entry(detail.hour, detail.value));
            }
            lastDetail = detail;
        }
        // close the line at hour 24 with the last value
        values.add(new Entry(24, lastDetail.value));

        LineDataSet set1 = new LineDataSet(values, "");

        // draw dashed line
        set1.setDrawIcons(false);
        set1.enableDashedLine(5f, 5f, 0f);

        set1.enableDashedHighlightLine(10f, 5f, 0f);

        set1.setColor(Color.BLACK);
        set1.setCircleColor(MobileSafeApp.getContext().getResources()
                .getColor(R.color.line_chart_circle_color));
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));

        // The gradient fill drawable is used from API 18 on; older versions get a solid accent
        // fill color instead.
        if (Build.VERSION.SDK_INT >= 18) {
            Drawable drawable = ContextCompat.getDrawable(MobileSafeApp.getContext(), R.drawable.fade_line);
            set1.setFillDrawable(drawable);
        } else {
            set1.setFillColor(MobileSafeApp.getContext().getResources()
                    .getColor(R.color.colorAccent));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets

        LineData data = new LineData(dataSets);

        return data;
    }

    public LineChartLoader(LineChart lineChart, String date) {
        this.chart = lineChart;
        this.key = date;
    }
}
