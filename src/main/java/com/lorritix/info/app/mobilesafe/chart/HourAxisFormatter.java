/*
 * Formats an hour-of-day axis value as a 12-hour label, dropping fractions: 0 gives 12 am, 9.7
 * gives 9 am, 12 gives 12 pm and 15 gives 3 pm.
 */
package com.lorritix.info.app.mobilesafe.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class HourAxisFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value < 12)
            return String.valueOf((int) value == 0 ? 12 : (int) value) + " am";
        else {
            int v = (int) (value % 12);
            int vl = v == 0 ? 12 : v;
            return String.valueOf(vl) + " pm";
        }
    }
}
