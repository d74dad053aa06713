/*
 * Formats axis values as minute labels for the usage charts. It picks a plural or singular string
 * resource from the app context and passes the raw float as the format argument.
 */
package com.lorritix.info.app.mobilesafe.chart;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.knowhowprotector.R;

import java.text.DecimalFormat;

public class MinutesAxisFormatter implements IAxisValueFormatter {

    DecimalFormat decimalFormat = new DecimalFormat();

    public MinutesAxisFormatter() {
        super();

        decimalFormat.setMaximumFractionDigits(1);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // Only values strictly above 1 use the plural resource, so 1, 0.5 and 0 all use the
        // singular one.
        return value > 1 ? MobileSafeApp.getContext().getString(R.string.label_n_mins, value)
                : MobileSafeApp.getContext().getString(R.string.label_n_min, value);
    }

}
