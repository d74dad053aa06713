/*
 * Formats axis values as count labels for the access bar chart, with zero shown as a plain "0".
 */
package com.lorritix.info.app.mobilesafe.chart;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.knowhowprotector.R;

public class TimesAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        if (value == 0)
            return "0";

        // The value is truncated to int for the string. Values above 1 use the plural resource, so
        // 3.0 gives label_n_times with 3, while 1.0 uses label_n_time.
        return value > 1 ? (MobileSafeApp.getContext().getString(R.string.label_n_times, (int) value))
                : MobileSafeApp.getContext().getString(R.string.label_n_time, (int) value);
    }

}
