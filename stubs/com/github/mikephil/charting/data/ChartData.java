// Stand-in for MPAndroidChart (not served here): keeps a chart's data sets, counts their entries and hands value-label settings on to each set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size())
            return null;
        return mDataSets.get(index);
    }

    /** Total number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    /** Smallest x over all entries, 0 when there are none. */
    public float getXMin() {
        // Worked out afresh on every call, while the library keeps cached x bounds that it
        // computes at construction and on notifyDataChanged.
        float min = Float.MAX_VALUE;
        for (T set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++)
                min = Math.min(min, set.getEntryForIndex(i).getX());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** Largest x over all entries, 0 when there are none. */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++)
                max = Math.max(max, set.getEntryForIndex(i).getX());
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    /**
     * A null formatter is handed to every set here; the library ignores null.
     */
    public void setValueFormatter(IValueFormatter f) {
        for (T set : mDataSets)
            set.setValueFormatter(f);
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets)
            set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets)
            set.setValueTextColor(color);
    }

    public void setValueTypeface(Typeface tf) {
        for (T set : mDataSets)
            set.setValueTypeface(tf);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets)
            set.setDrawValues(enabled);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets)
            set.setHighlightEnabled(enabled);
    }

    /** True when every data set may be highlighted. */
    public boolean isHighlightEnabled() {
        for (T set : mDataSets)
            if (!set.isHighlightEnabled())
                return false;
        return true;
    }
}
