/*
 * Turns one date's usage totals into pie-chart data. loadChartData reads a list of weighted tags
 * and a total from UsageDatabase, sorts the list by weight, keeps the four heaviest as labelled
 * slices, folds the rest into an others slice, and passes the entries to createPieData for
 * styling. The mapping step writes totalCount before it calls createPieData, which reads that
 * field, so that order must be kept. The database read and the mapping run on the RxJava io
 * scheduler.
 */
package com.lorritix.info.app.mobilesafe.chart;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ChartDataLoader {

    PieChart chart;
    String date;
    /**
     * Total from the latest load, used as the denominator of the percent labels; assigned in the
     * mapping step.
     */
    int totalCount;
    /**
     * Maps a tag's label to the name shown on its slice; a missing or empty mapping shows the
     * uninstalled-app string instead.
     */
    HashMap<String, String> labels;


    public ChartDataLoader(PieChart chart, HashMap<String, String> labels, String date) {
        this.labels = labels;
        this.chart = chart;
        this.date = date;
    }

    /**
     * Each subscription queries the database again and emits one PieData, or calls onError if
     * getUsageTotals throws.
     */
    public Observable<PieData> loadChartData() {


        return Observable.create(new Observable.OnSubscribe<Pair<List<WeightedTag>, Integer>>() {
            @Override
            public void call(Subscriber<? super Pair<List<WeightedTag> , Integer>> subscriber) {
                try {
                    subscriber.onNext(UsageDatabase.getUsageTotals(date));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).map(new Func1<Pair<List<WeightedTag> , Integer>, PieData>() {
            @Override
            public PieData call(Pair<List<WeightedTag> , Integer> weightedTags) {
                ArrayList<PieEntry> entries = new ArrayList<>();
                totalCount = weightedTags.second;

                // Sorts heaviest first: for weights 30 and 50 the comparator returns 20, so the 50
                // tag comes first. The difference is cast to int, so two weights less than 1 apart
                // compare as equal.
                Collections.sort(weightedTags.first, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareWeights((WeightedTag) o1, (WeightedTag) o2);
                    }

                    public int compareWeights(WeightedTag tag1, WeightedTag tag2) {
                        return (int) (tag2.weight - tag1.weight);
                    }
                });

                // Runs after sorting and before the top-four cut, so whatever it drops from the
                // list takes no slice and adds nothing to others.
                AppUtils.removeHiddenEntries(weightedTags.first);

                int i = 0;
                int remaining = 0;
                // Example: weights 50, 30, 10, 5, 3 and 2 give slices 50, 30, 10 and 5, and
                // remaining = 5; each label passes through truncateText with a limit of 14.
                for (WeightedTag tag : weightedTags.first) {
                    // stop at 4 entries
                    if (i < 4) {
                        String label = labels.get(tag.label);
                        if (TextUtils.isEmpty(label)) {
                            label = MobileSafeApp.getAppContext().getString(R.string.label_uninstalled);
                        }
                        entries.add(new PieEntry(tag.weight, AppUtils.truncateText(label, 14)));
                    } else {
                        remaining += tag.weight;
                    }
                    i++;
                }

                // There is no others slice when there are four or fewer tags, or when the
                // remaining weights add up to zero.
                if (remaining != 0) {
                    // add 'others'
                    entries.add(new PieEntry(remaining, MobileSafeApp.getAppContext().getString(R.string.label_others)));
                }

                PieData pieData = createPieData(entries);
                // Percentages divide by the total from getUsageTotals, not by the sum of the shown
                // slices, so they add up to 100% only when the two agree.
                pieData.setValueFormatter(new PercentValueFormatter(weightedTags.second));

                return pieData;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());

    }

    private PieData createPieData(ArrayList<PieEntry> entries) {
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        dataSet.setSelectionShift(0f);
        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(.4f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setValueLineWidth(10);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentValueFormatter(totalCount));
        data.setValueTextSize(11f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.WHITE);

        return data;
    }
}
