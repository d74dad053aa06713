// Stand-in for MPAndroidChart (not served here): keeps the chart's size and content area (the whole view, no offsets) and its scale limits.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;
    private float maxScaleX = Float.MAX_VALUE;
    private float maxScaleY = Float.MAX_VALUE;

    /** Called by the chart when its size changes; the content area fills the whole chart. */
    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
        contentRect.set(0f, 0f, width, height);
    }

    /**
     * Always 0 here, since the content area spans the whole chart.
     */
    public float offsetRight() {
        return chartWidth - contentRect.right;
    }

    public float contentTop() {
        return contentRect.top;
    }

    public float contentRight() {
        return contentRect.right;
    }

    public float contentBottom() {
        return contentRect.bottom;
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public float getChartHeight() {
        return chartHeight;
    }

    /**
     * Zero is stored as it is; the library reads zero as no limit.
     */
    public void setMaximumScaleX(float xScale) {
        maxScaleX = xScale;
    }

    public void setMaximumScaleY(float yScale) {
        maxScaleY = yScale;
    }

    public float getMaxScaleX() {
        return maxScaleX;
    }

    public float getMaxScaleY() {
        return maxScaleY;
    }
}
