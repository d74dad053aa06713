/*
 * Shows three usage charts in a bottom sheet, one per page of a ViewFlipper, and switches between
 * them with a bottom navigation bar. initViews builds the loaders and label arrays, shows page 0
 * and starts its load. Each later menu selection animates the flip, updates the title and
 * description, and loads that page's chart. Every load passes through subscribe with the
 * dataSource fragment, and a chart is fetched again on each visit until it has loaded once and
 * markDataReady has been called. The share button renders the chart on screen to a cached PNG and
 * offers it to other apps.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.chart.AccessBarChartLoader;
import com.lorritix.info.app.mobilesafe.chart.BarChartLoader;
import com.lorritix.info.app.mobilesafe.chart.BarChartPresenter;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.knowhowprotector.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.lorritix.info.app.mobilesafe.chart.ChartDescriptions.DEFAULT_TYPEFACE;
import static com.lorritix.info.app.mobilesafe.chart.ChartDescriptions.createTopDescription;
import static com.lorritix.info.app.mobilesafe.util.AppUtils.CHART_COLORS;

public class AppUsageBottomSheetFragment extends BaseBottomSheetFragment {

    @BindView(R.id.chart_abe_multibar)
    BarChart accessMultiBarChart;
    @BindView(R.id.chart_usage_horizontal_bar)
    HorizontalBarChart usageHbarChart;
    @BindView(R.id.chart_app_usage_bar)
    BarChart appUsageBarChart;
    @BindView(R.id.view_flipper)
    ViewFlipper flipper;

    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigationView;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.info_text)
    TextView graphDesc;

    /**
     * Page titles and descriptions in page order 0 to 2, the same order as menuTitles; they are
     * null until initViews fills them.
     */
    private String[] titles;
    private String[] descriptions;

    /**
     * Menu item titles in page order; findItemIndex matches against these to get the flipper
     * index.
     */
    String[] menuTitles;

    BarChartLoader usageLoader;
    AccessBarChartLoader accessLoader;
    BarChartPresenter presenter;

    /**
     * Each flag is set once its chart has received data; together with dataReady it stops further
     * fetches for that chart.
     */
    boolean accessLoaded;
    boolean usageLoaded;
    boolean appUsageLoaded;

    /**
     * Set through setDataSource and passed as the first argument of every subscribe call, starting
     * with the one in initViews.
     */
    com.trello.rxlifecycle.components.support.RxFragment dataSource;

    /**
     * Stays false until markDataReady runs; while false, each page visit fetches its chart again
     * even if it loaded before.
     */
    boolean dataReady;

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            int nextIndex = findItemIndex(item);
            int currentIndex = flipper.getDisplayedChild();
            // Reselecting the page already shown does nothing, and returning false tells the
            // navigation view not to mark the item as selected again.
            if (nextIndex == currentIndex) {
                return false;
            }

            // A move to a higher index slides the new page in from the right. For example, going
            // from page 0 to page 2 gives 0 − 2 = −2, which is ≤ 0, so it counts as forward.
            if (isForward(item)) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left));
            } else {
                flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right));
            }
            switch (item.getItemId()) {
                case R.id.menu_usage_trend:
                    graphDesc.setText(descriptions[0]);
                    title.setText(titles[0]);
                    loadAppUsageChart();

                    break;
                case R.id.menu_app_usage:
                    graphDesc.setText(descriptions[1]);
                    title.setText(titles[1]);
                    loadUsageChart();

                    break;
                case R.id.menu_usage_access:
                    graphDesc.setText(descriptions[2]);
                    title.setText(titles[2]);
                    loadAccessChart();

                    break;
            }
            // The flip uses the index found by title, not the item id, so the menu title order and
            // the flipper child order must match.
            flipper.setDisplayedChild(nextIndex);
            return true;
        }

        // page index of the menu item, matched by its title
        private int findItemIndex(MenuItem item) {
            for (int i = 0; i < menuTitles.length; i++) {
                if (menuTitles[i].equals(item.getTitle().toString())) {
                    return i;
                }
            }
            // A title that matches none of menuTitles falls back to page 0.
            return 0;
        }

        private boolean isForward(MenuItem item) {
            int nextIndex = findItemIndex(item);
            int currentIndex = flipper.getDisplayedChild();
            return currentIndex - nextIndex <= 0;
        }
    };

    @Override
    public void initViews() {
        bottomNavigationView.setOnNavigationItemSelectedListener(navListener);
        // Every chart shows the loading text until its data arrives; onError replaces it with the
        // error text.
        accessMultiBarChart.setNoDataText(getString(R.string.string_loading_data));
        usageHbarChart.setNoDataText(getString(R.string.string_loading_data));
        appUsageBarChart.setNoDataText(getString(R.string.string_loading_data));
        // The presenter and both loaders each hold their own chart, so they are built after the
        // views are bound and before any load starts.
        presenter = new BarChartPresenter(appUsageBarChart, DEFAULT_TYPEFACE);
        usageLoader = new BarChartLoader(usageHbarChart, DEFAULT_TYPEFACE, null);
        accessLoader = new AccessBarChartLoader(getContext(), accessMultiBarChart, DEFAULT_TYPEFACE);
        titles = new String[]{getString(R.string.bot_usage_history_title),
                getString(R.string.bot_app_usage_title),
                getString(R.string.bot_access_history_title),
        };
        menuTitles = new String[]{
                getString(R.string.app_usage_menu_usage_history),
                getString(R.string.app_usage_menu_app_usage),
                getString(R.string.app_usage_menu_app_launch)
        };
        descriptions = new String[]{
                getString(R.string.bot_usage_history_desc),
                getString(R.string.bot_app_usage_desc),
                getString(R.string.bot_access_history_desc)
        };
        // Page 0 is shown first, so only its chart loads here; the other two load the first time
        // they are selected.
        title.setText(titles[0]);
        graphDesc.setText(descriptions[0]);
        loadAppUsageChart();
    }

    /**
     * Fetches grouped bar data and lays it out as a multi-bar chart. On failure only the no-data
     * text changes and accessLoaded stays false, so the next visit tries again.
     */
    private void loadAccessChart() {
        // nothing to reload once the chart is filled and the data is final
        if (accessLoaded && dataReady) {
            return;
        }
        subscribe(dataSource, accessLoader.loadData(), new ResultCallback<BarData>() {
            @Override
            public void onSuccess(BarData result) {
                accessMultiBarChart.setData(result);
                // The axis maximum leaves room for three groups from groupStartX. Group width
                // is data-set count × (bar width + 0.01) + 0.01, so with three sets at 0.32 one
                // group is 3 × 0.33 + 0.01 = 1.0 x-units wide.
                accessMultiBarChart.getXAxis().setAxisMaximum(AccessBarChartLoader.groupStartX + accessMultiBarChart.getBarData().getGroupWidth
                        (0.01f, 0.01f) * 3);
                accessMultiBarChart.groupBars(AccessBarChartLoader.groupStartX, 0.01f, 0.01f);
                accessMultiBarChart.getBarData().setBarWidth(0.32f);
                // The x axis starts where the groups start, matching the maximum computed above.
                accessMultiBarChart.getXAxis().setAxisMinValue(AccessBarChartLoader.groupStartX);
                accessMultiBarChart.groupBars(AccessBarChartLoader.groupStartX, 0.01f, 0.01f);
                // animateY makes the bars rise over 2.5 seconds.
                accessMultiBarChart.animateY(2500);
                accessMultiBarChart.invalidate();
                // Highlighting is turned off on the data object just set, so any later setData
                // would need it turned off again.
                accessMultiBarChart.getData().setHighlightEnabled(false);
                accessMultiBarChart.setDescription(createTopDescription(getString(R.string.multibar_desc), accessMultiBarChart));
                accessLoaded = true;
            }

            @Override
            public void onError(Throwable e) {
                accessMultiBarChart.setNoDataText(getString(R.string.string_data_error));
            }
        });
    }

    /**
     * Fills the horizontal bar chart under the same reload rule as loadAccessChart, with its
     * legend hidden.
     */
    private void loadUsageChart() {
        if(usageLoaded && dataReady){
            return;
        }
        subscribe(dataSource, usageLoader.loadData(), new ResultCallback<BarData>() {
            @Override
            public void onSuccess(BarData result) {
                usageHbarChart.animateY(2500);
                usageHbarChart.setData(result);
                usageHbarChart.invalidate();
                usageHbarChart.setDescription(createTopDescription(getString(R.string.appusage_hbar_desc), usageHbarChart));
                usageHbarChart.getData().setHighlightEnabled(false);
                usageHbarChart.getLegend().setEnabled(false);
                usageLoaded = true;
            }

            @Override
            public void onError(Throwable e) {
                usageHbarChart.setNoDataText(getString(R.string.string_data_error));
            }
        });
    }
    /**
     * After this call, each chart that has already loaded keeps its data instead of being fetched
     * again.
     */
    public void markDataReady(){
        dataReady = true;
    }
    /**
     * Turns the weighted tags from the presenter into one bar per tag, with x set to the tag's
     * position and y to its weight. For example, weights [3, 5] give bars at (0, 3) and (1, 5).
     */
    private void loadAppUsageChart() {
        if(appUsageLoaded && dataReady){
            return;
        }
        subscribe(dataSource, presenter.loadLastThirtyDays(), new ResultCallback<List<WeightedTag>>() {

            @Override
            public void onSuccess(List<WeightedTag> result) {
                // i is the x position and advances once per tag.
                int i = 0;
                ArrayList<BarEntry> entries = new ArrayList<>();
                for (WeightedTag tag : result) {
                    entries.add(new BarEntry(i++, tag.weight));
                    BarDataSet set = new BarDataSet(entries, "");
                    set.setDrawIcons(false);
                    set.setColors(ColorTemplate.MATERIAL_COLORS);
                    // setColors replaces the previous color list, so the bars use CHART_COLORS.
                    set.setColors(CHART_COLORS);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                    dataSets.add(set);

                    BarData data = new BarData(dataSets);
                    data.setValueTextSize(10f);
                    data.setValueTypeface(DEFAULT_TYPEFACE);
                    data.setBarWidth(0.9f);
                    appUsageBarChart.animateY(2500);
                    appUsageBarChart.setData(data);
                    appUsageBarChart.invalidate();
                    appUsageBarChart.getData().setHighlightEnabled(false);
                    // The flag is only set inside the loop, so an empty result leaves it false and
                    // the chart keeps its loading text.
                    appUsageLoaded = true;
                }
                // The description and legend settings run even when the result is empty.
                appUsageBarChart.setDescription(createTopDescription(getString(R.string.usage_bar_desc), appUsageBarChart));
                appUsageBarChart.getLegend().setEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                appUsageBarChart.setNoDataText(getString(R.string.string_data_error));
            }
        });
    }

    /**
     * Maps the flipper's current child to its chart; any index other than 0 or 1 gives the access
     * chart.
     */
    public Chart getActiveChart() {
        switch (flipper.getDisplayedChild()) {
            case 0:
                return appUsageBarChart;
            case 1:
                return usageHbarChart;
            default:
                return accessMultiBarChart;
        }
    }

    public void setDataSource(com.trello.rxlifecycle.components.support.RxFragment dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * This annotation names no ids; the generated binding attaches it to the close button.
     */
    @OnClick
    public void handleCloseButtonClick() {
        super.dismiss();
    }

    @OnClick
    public void handleButtonShare() {
        // Any failure while rendering, writing or sharing is caught and only printed, so the
        // button then does nothing visible.
        try {
            Chart chart = getActiveChart();
            Bitmap bitmap;

            bitmap = chart.getChartBitmap();
            File cachePath = new File(getContext().getCacheDir(), "images");
            // mkdirs creates the images folder under the cache directory if it is absent.
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            File imagePath = new File(getContext().getCacheDir(), "images");
            // The same path is rebuilt as a File for FileProvider. The authority string must match
            // a provider declared for the app, or getUriForFile throws and the catch block handles
            // it.
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.lorritix.info.app.mobilesafe.sharegraph", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                // The MIME type comes from the provider's resolution of the content URI.
                shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // A chooser lets the user pick the receiving app on each share.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.string_share_via)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bottom_usage;
    }


}
