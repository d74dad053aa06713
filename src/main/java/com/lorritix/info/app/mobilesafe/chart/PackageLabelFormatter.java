/*
 * Value formatter that labels each bar with an app name. It maps the entry's x position to a
 * WeightedTag and looks up that tag's label in the cached name map. When no name is cached, it
 * falls back to the uninstalled string.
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

public class PackageLabelFormatter implements IValueFormatter{
    DecimalFormat decimalFormat;
    List<WeightedTag> items;
    /**
     * Keyed by WeightedTag.label; a missing key means no name is cached for it.
     */
    HashMap<String, String> labels;

    public PackageLabelFormatter(List<WeightedTag> dailyData, HashMap<String, String> cachedLabels) {
        decimalFormat = new DecimalFormat();
        this.items = dailyData;
        this.labels = cachedLabels;
        decimalFormat.setMaximumFractionDigits(1);
    }
    @Override
    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
        // Positions run three per tag, so x 0, 1 and 2 read tag 0 and x 7 reads tag 2. An x at or
        // past three times the list size throws from get.
        Integer indexX = (int) entry.getX();
        if(indexX == 0) {
            WeightedTag weightedTag = items.get(indexX);
            String  label = labels.get(weightedTag.label);
            if(label == null)
                label = MobileSafeApp.getContext().getString(R.string.label_uninstalled);
            return label;
        } else {
            Integer index = indexX/3;
            WeightedTag weightedTag = items.get(index);
            String  label = labels.get(weightedTag.label);
            if(label == null)
                label = MobileSafeApp.getContext().getString(R.string.label_uninstalled);
            return label;
        }
    }
}
