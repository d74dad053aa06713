/*
 * A dashboard card that inflates its layout and binds one bar chart. It adds no behavior beyond
 * construction, so any data or styling for the chart comes from code that reads the barChart
 * field.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.knowhowprotector.R;

public class DashboardUsageHistoryView extends LinearLayout {

    @BindView(R.id.bar_dashboard)
    BarChart barChart;

    public DashboardUsageHistoryView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardUsageHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    /**
     * Both constructors call this. Inflating with this as the root attaches the layout's views as
     * children of the card before they are bound.
     */
    public void bindViews(Context context) {
        View view = inflate(context, R.layout.view_dashboard_usage_history, this);
        ButterKnife.bind(this, view);
    }

}
