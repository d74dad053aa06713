/*
 * A dashboard card with a line chart and a footer label. It inflates its layout, binds both views,
 * sets the chart's empty-state text to a loading message, and lets callers format a footer value
 * into the description.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.github.mikephil.charting.charts.LineChart;
import com.knowhowprotector.R;

public class DashboardUsageTrendView extends LinearLayout {

    @BindView(R.id.line_dashboard)
    LineChart trendChart;

    @BindView(R.id.footer)
    TextView footer;

    public DashboardUsageTrendView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardUsageTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public void bindViews(Context context) {
        View view = inflate(context, R.layout.view_dashboard_usage_trend, this);
        ButterKnife.bind(this, view);
        // This needs binding done first, since trendChart is null before it. The text shows while
        // the chart holds no data and is read through the application-wide context.
        trendChart.setNoDataText(MobileSafeApp.getAppContext().getString(R.string.text_loading_data));
    }

    /**
     * The argument is the single format argument of the description string. The parameter shadows
     * the field, so the field is reached through this.footer.
     */
    public void setFooter(String footer) {
        this.footer.setText(getContext().getString(R.string.dashboard_usagetrend_desc, footer));
    }
}
