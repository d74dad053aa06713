/*
 * Static factories that build a centred, 12-point chart Description in the app's text color and
 * the bundled light typeface. They differ only in the vertical position computed from the chart's
 * viewport. That position is read once at creation, so it does not follow later viewport changes.
 */
package com.lorritix.info.app.mobilesafe.chart;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.knowhowprotector.R;

public class ChartDescriptions {
    /**
     * Places the text 40 pixels below the content top, inside the plot area.
     */
    public static Description createTopDescription(String description,  Chart chart) {
        //create a description object for the chart
        final Description chartDescription = new Description();
        chartDescription.setTextColor(Color.BLACK);
        chartDescription.setTextSize(12);
        chartDescription.setTextAlign(Paint.Align.CENTER);
        chartDescription.setTypeface(DEFAULT_TYPEFACE);
        chartDescription.setText(description);
        ViewPortHandler port = chart.getViewPortHandler();
        // x is the midpoint of offsetRight and contentRight; with contentRight 1000 and
        // offsetRight 40 that gives 520.
        chartDescription.setPosition((port.offsetRight() + port.contentRight()) / 2f, port.contentTop() + 40f);
        // The resource color is set last, so it replaces the black set above.
        chartDescription.setTextColor(MobileSafeApp.getContext().getResources().getColor(R.color.text_color));
        return chartDescription;
    }

    /**
     * Places the text 20 pixels above the content top, in the top margin.
     */
    public static Description createMiddleDescription(String description,  Chart chart) {
        //create a description object for the chart
        Description chartDescription = new Description();
        chartDescription.setTextColor(Color.BLACK);
        chartDescription.setTextSize(12);
        chartDescription.setTextAlign(Paint.Align.CENTER);
        chartDescription.setTypeface(DEFAULT_TYPEFACE);
        chartDescription.setText(description);
        ViewPortHandler port = chart.getViewPortHandler();
        chartDescription.setPosition((port.offsetRight() + port.contentRight())/2f, port.contentTop() - 20f);
        chartDescription.setTextColor(MobileSafeApp.getContext().getResources().getColor(R.color.text_color));
        return chartDescription;
    }

    /**
     * Places the text 30 pixels below the content bottom, in the bottom margin.
     */
    public static Description createBottomDescription(String description,  Chart chart) {
        //create a description object for the chart
        Description chartDescription = new Description();
        chartDescription.setTextColor(Color.BLACK);
        chartDescription.setTextSize(12);
        chartDescription.setTextAlign(Paint.Align.CENTER);
        chartDescription.setTypeface(DEFAULT_TYPEFACE);
        chartDescription.setText(description);
        ViewPortHandler port = chart.getViewPortHandler();
        chartDescription.setPosition((port.offsetRight() + port.contentRight())/2f, port.contentBottom() + 30f);
        chartDescription.setTextColor(MobileSafeApp.getContext().getResources().getColor(R.color.text_color));
        return chartDescription;
    }

    /**
     * Loaded once when the class initializes, so the application context must already be available
     * before any factory is first called.
     */
    public static final Typeface DEFAULT_TYPEFACE = Typeface.createFromAsset(MobileSafeApp.getContext().getAssets(), "OpenSans-Light.ttf");

}
