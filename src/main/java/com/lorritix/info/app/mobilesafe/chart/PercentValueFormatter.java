/*
 * Shows a chart value as a percentage of the total given to the constructor, with at most one
 * fractional digit: 25 of 200 shows 12.5%, and 1 of 3 shows 33.3%.
 */
package com.lorritix.info.app.mobilesafe.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PercentValueFormatter implements IValueFormatter {
    DecimalFormat formatter;
    int total;

    public PercentValueFormatter(int total) {
        this.total = total;
        formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(1);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The division is float arithmetic, so a total of 0 gives infinity or NaN instead of
        // throwing.
        return formatter.format(value * 100/total).toString() + "%";
    }
}
