/*
 * Shows one day's app usage as three charts, a pie of top usage, a horizontal bar of usage per app
 * and a line of access over time, kept in a ViewFlipper whose child is chosen from a bottom
 * navigation bar. Callers must hand over labels, date and the RxFragment data source before the
 * dialog is set up, because initViews builds the chart loaders from them and loads the pie at
 * once. Each chart is fetched through the base subscribe only when its tab is chosen, and
 * per-chart flags plus the ready flag decide whether a revisit fetches again. The share button
 * renders the displayed chart to a cached PNG and offers it through a FileProvider content URI.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.chart.BarChartLoader;
import com.lorritix.info.app.mobilesafe.chart.ChartDataLoader;
import com.lorritix.info.app.mobilesafe.chart.ChartDescriptions;
import com.lorritix.info.app.mobilesafe.chart.LineChartLoader;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.knowhowprotector.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Bottom sheet fragment to show the app usage stats
 */
public class PerDayAppUsageBottomSheetFragment extends BaseBottomSheetFragment {

    @BindView(R.id.chart_usage_horizontal_bar)
    HorizontalBarChart usageAppsHorizontalChart;

    @BindView(R.id.chart_app_access_line)
    LineChart appAccessLineChart;

    @BindView(R.id.chart_top_usage)
    PieChart topUsagePieChart;

    @BindView(R.id.view_flipper)
    ViewFlipper flipper;

    @BindView(R.id.info_text)
    TextView graphDesc;

    @BindView(R.id.title)
    TextView title;


    /**
     * Indexed alongside menuLabels and the flipper children: 0 pie, 1 bar, 2 line.
     */
    private String[] chartTitles;
    private String[] chartDescriptions;
    /**
     * When non-empty, it stays as the title on every tab in place of the per-chart titles.
     */
    private String customTitle;

    Typeface typeface;
    HashMap<String, String> appLabels;
    String date;

    LineChartLoader lineChartSource;
    ChartDataLoader pieChartSource;
    BarChartLoader barChartSource;

    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigationView;

    /**
     * subscribe calls bindToLifecycle on this, so it must be set before initViews starts the first
     * load.
     */
    RxFragment dataSource;

    String[] menuLabels;

    /**
     * Set only in the success callbacks, so a failed load leaves its flag false and the next visit
     * to that tab requests again.
     */
    boolean pieLoaded;
    boolean barLoaded;
    boolean lineLoaded;



    /**
     * Only the bar and line checks read this; the pie check ignores it.
     */
    boolean ready;

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                /**
                 * Gets the index of provided MenuItem
                 */
                private int indexOf(MenuItem item) {
                    // Matches by the menu item's visible title, so menu titles must equal these
                    // strings; an unmatched title falls back to 0, the pie.
                    for (int i = 0; i < menuLabels.length; i++) {
                        if (menuLabels[i].equals(item.getTitle().toString())) {
                            return i;
                        }
                    }
                    return 0;
                }

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int index = indexOf(item);

                    //do nothing if already at index
                    if (index == flipper.getDisplayedChild()) {
                        // Returning false leaves the selection as it is for an item already on
                        // screen.
                        return false;
                    }

                    // Animations are set before setDisplayedChild below so the switch uses them;
                    // moving from child 0 to index 2 counts as forward and slides in from the
                    // right.
                    if (isForward(item)) {
                        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.enter_from_right));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.exit_to_left));
                    } else {
                        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.enter_from_left));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.exit_to_right));
                    }


                    // Each case updates the description, changes the title only when no custom
                    // title is set, and starts that chart's load if needed.
                    switch (item.getItemId()) {
                        case R.id.menu_top_usage: {
                            graphDesc.setText(chartDescriptions[0]);
                            if (TextUtils.isEmpty(customTitle)) {
                                title.setText(chartTitles[0]);
                            }
                            loadTopUsageChart();

                            break;
                        }
                        case R.id.menu_app_usage: {
                            graphDesc.setText(chartDescriptions[1]);
                            if (TextUtils.isEmpty(customTitle)) {
                                title.setText(chartTitles[1]);
                            }
                            loadUsageBarChart();
                            break;
                        }
                        case R.id.menu_usage_access: {
                            graphDesc.setText(chartDescriptions[2]);
                            if (TextUtils.isEmpty(customTitle)) {
                                title.setText(chartTitles[2]);
                            }
                            loadAccessLineChart();
                            break;
                        }
                    }
                    // If that chart has no data yet, its loading text shows until the success
                    // callback sets it.
                    flipper.setDisplayedChild(index);
                    return true;
                }

                /**
                 * Returns true if the provided MenuItem is on forward based on the current index
                 */
                private boolean isForward(MenuItem item) {
                    int index = indexOf(item);
                    // Forward when the target index is at or beyond the displayed one; displayed 2
                    // and target 1 give 2 - 1 = 1, which is backward.
                    return flipper.getDisplayedChild() - index <= 0;
                }
            };


    /**
     * setAppData must run before this, because the loaders below keep the labels and date given
     * at construction.
     */
    @Override
    public void initViews() {
        // The font is read from the app's assets and passed to the bar chart loader.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");
        // Shown on each chart until its data arrives; a pie error replaces its text.
        topUsagePieChart.setNoDataText(getString(R.string.text_loading_data));
        appAccessLineChart.setNoDataText(getString(R.string.text_loading_data));
        usageAppsHorizontalChart.setNoDataText(getString(R.string.text_loading_data));

        chartTitles = new String[]{
                getString(R.string.top_usage_pie_perday_title),
                getString(R.string.usage_hbar_perday_title),
                getString(R.string.usage_line_perday_title)
        };

        chartDescriptions = new String[]{
                getString(R.string.top_usage_pie_perday_info),
                getString(R.string.usage_hbar_perday_info),
                getString(R.string.usage_line_perday_info),
        };

        menuLabels = new String[]{
                getString(R.string.menu_top_usage),
                getString(R.string.menu_usage),
                getString(R.string.menu_pattern),
        };

        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);

        // Built here from appLabels and date, so those must already be set; only the pie loader
        // receives the app labels.
        pieChartSource = new ChartDataLoader(topUsagePieChart, appLabels, date);
        barChartSource = new BarChartLoader(usageAppsHorizontalChart, typeface, date);
        lineChartSource = new LineChartLoader(appAccessLineChart, date);

        // The sheet opens on the pie tab, so its description, title and data are set up first.
        graphDesc.setText(chartDescriptions[0]);
        if (!TextUtils.isEmpty(customTitle)) {
            title.setText(customTitle);
        } else {
            title.setText(chartTitles[0]);
        }

        loadTopUsageChart();
    }


    /**
     * Sets a custom title for the chart, if external source if called
     */
    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public void markReady() {
        ready = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bottom_perday_usage;
    }

    /**
     * Loads the top usage chart
     */
    private void loadTopUsageChart() {
        // A loaded pie is never fetched again, whatever ready is.
        if (pieLoaded) {
            return;
        }
        subscribe(dataSource, pieChartSource.loadChartData(), new ResultCallback<PieData>() {
            @Override
            public void onSuccess(PieData pieData) {
                topUsagePieChart.setData(pieData);
                Legend l = topUsagePieChart.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.VERTICAL);
                l.setEnabled(false);

                // Passing null clears any highlighted slice before the new data is drawn.
                topUsagePieChart.highlightValues(null);
                topUsagePieChart.setDrawEntryLabels(true);
                topUsagePieChart.setEntryLabelColor(Color.WHITE);

                Description desc = topUsagePieChart.getDescription();
                desc.setText(getString(R.string.top_usage_pie_perday_desc));
                desc.setTextSize(10f);
                desc.setTextColor(getResources().getColor(R.color.text_color));

                topUsagePieChart.invalidate();
                // Shows the pie child when its data arrives, if its tab is still the selected one.
                if (bottomNavigationView.getSelectedItemId() == R.id.menu_top_usage) {
                    flipper.setDisplayedChild(0);
                }
                topUsagePieChart.animateXY(1400, 1400);
                pieLoaded = true;
            }

            // The error replaces the loading text; pieLoaded stays false.
            @Override
            public void onError(Throwable throwable) {
                topUsagePieChart.setNoDataText(getString(R.string.string_data_error));
            }
        });


    }

    /**
     * Sets the application data, this method must be called before anything!
     */
    public void setAppData(HashMap<String, String> appLabels,
                           String date) {
        this.appLabels = appLabels;
        this.date = date;
    }

    /**
     * Load data into usage access chart
     */
    private void loadAccessLineChart() {
        // With ready false this never returns early, so each visit to the tab refetches; with
        // ready true a loaded chart is kept.
        if (lineLoaded && ready) {
            return;
        }
        subscribe(dataSource, lineChartSource.loadData(), new ResultCallback<LineData>() {
            @Override
            public void onSuccess(LineData lineData) {
                appAccessLineChart.animateX(2500);
                appAccessLineChart.setData(lineData);
                // Tells the chart its data changed so it recalculates from the new values.
                appAccessLineChart.notifyDataSetChanged();

                appAccessLineChart.setDescription(ChartDescriptions.createBottomDescription(
                        getString(R.string.usage_line_perday_desc), appAccessLineChart));


                // Highlighting is turned off on the data after it is attached, so taps on points
                // do not select them.
                lineData.setHighlightEnabled(false);
                appAccessLineChart.getLegend().setEnabled(false);
                lineLoaded = true;

            }

            @Override
            public void onError(Throwable throwable) {
                //do nothing
            }
        });
    }

    /**
     * Loads data into the horizontal bar chart
     */
    private void loadUsageBarChart() {
        if (barLoaded && ready) {
            return;
        }

        subscribe(dataSource, barChartSource.loadAllEntries(), new ResultCallback<BarData>() {
            @Override
            public void onSuccess(BarData result) {
                usageAppsHorizontalChart.animateY(2500);
                usageAppsHorizontalChart.setData(result);
                usageAppsHorizontalChart.invalidate();
                // The description is built by ChartDescriptions against this chart, using the
                // middle variant where the line chart uses the bottom one.
                usageAppsHorizontalChart.setDescription(ChartDescriptions.createMiddleDescription(
                        getString(R.string.usage_hbar_perday_desc), usageAppsHorizontalChart));

                result.setHighlightEnabled(false);
                usageAppsHorizontalChart.getLegend().setEnabled(false);
                barLoaded = true;
            }

            @Override
            public void onError(Throwable e) {
                //do nothing
            }
        });

    }

    @OnClick
    public void handleCloseButtonClick() {
        dismiss();
    }

    public void setDataSource(RxFragment dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Maps the flipper index to a chart: 0 pie, 1 bar, any other index the line chart.
     */
    public Chart getCurrentChart() {
        switch (flipper.getDisplayedChild()) {
            case 0:
                return topUsagePieChart;
            case 1:
                return usageAppsHorizontalChart;
            default:
                return appAccessLineChart;
        }
    }

    @OnClick
    public void handleButtonShare() {
        try {

            Bitmap bitmap = getCurrentChart().getChartBitmap();
            // The bitmap goes to cacheDir/images/image.png; the name is reused, so each share
            // overwrites the previous image.
            File cachePath = new File(getContext().getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            File imagePath = new File(getContext().getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // The authority must match a FileProvider declared by the app, otherwise getUriForFile
            // throws and the catch below takes it.
            Uri contentUri = FileProvider.getUriForFile(getContext(),
                    "com.lorritix.info.app.mobilesafe.sharegraph", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Grants the receiving app read access to the content URI, which it could not open
                // otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The MIME type is asked of the provider for the .png file.
                shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_via_text));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }

        } catch (Exception e) {
            // Any failure while writing the file or building the URI is only printed, and no share
            // sheet appears.
            e.printStackTrace();
        }
    }
}
