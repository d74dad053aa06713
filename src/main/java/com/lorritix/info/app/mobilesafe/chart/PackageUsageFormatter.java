/*
 * Maps a bar's x position to a WeightedTag and its cached name, falling back to the uninstalled
 * string, as the label formatter does. It then returns the label_pkg_and_usage_mins string
 * formatted with that name and the bar's value.
 */
package com.lorritix.info.app.mobilesafe.chart;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.knowhowprotector.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class PackageUsageFormatter implements IValueFormatter{
    DecimalFormat decimalFormat;
    List<WeightedTag> items;
    /**
     * Cached names keyed by WeightedTag.label.
     */
    HashMap<String, String> labels;

    public PackageUsageFormatter(List<WeightedTag> dailyData, HashMap<String, String> cachedLabels) {
        decimalFormat = new DecimalFormat();
        this.items = dailyData;
        this.labels = cachedLabels;
        decimalFormat.setMaximumFractionDigits(1);
    }
    @Override
    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
        // Three positions per tag: x 0, 1 and 2 read tag 0, and x 5 reads tag 1.
        Integer indexX = (int) entry.getX();
        if(indexX == 0) {
            WeightedTag weightedTag = items.get(indexX);
            String  label = labels.get(weightedTag.label);
            if(label == null)
                label = MobileSafeApp.getContext().getString(R.string.label_uninstalled);
            // The value is passed unrounded as a float, so the resource's format specifier decides
            // its precision.
            return MobileSafeApp.getContext().getString(R.string.label_pkg_and_usage_mins, label, value);
        } else {
            Integer index = indexX/3;
            WeightedTag weightedTag = items.get(index);
            String  label = labels.get(weightedTag.label);
            if(label == null)
                label = MobileSafeApp.getContext().getString(R.string.label_uninstalled);
            return MobileSafeApp.getContext().getString(R.string.label_pkg_and_usage_mins, label, value);
        }
    }
}
