/*
 * A dashboard card with a pie chart and a description label. It inflates its layout, binds both
 * views and offers a setter that formats a usage string into the description. Nothing in this
 * class configures the chart itself.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.PieChart;
import com.knowhowprotector.R;

public class DashboardTopFiveAppsView extends LinearLayout {

    @BindView(R.id.label_desc)
    TextView labelDesc;

    @BindView(R.id.pie_dashboard)
    PieChart pieChart;

    public DashboardTopFiveAppsView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardTopFiveAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    /**
     * Both constructors call this, and it must run before setTopFiveUsageDesc, which dereferences
     * the bound label.
     */
    public void bindViews(Context context) {
        View view = inflate(context, R.layout.view_dashboard_top_five, this);
        ButterKnife.bind(this, view);

    }

    /**
     * usage is the only format argument of the description string, so its text appears as given
     * inside the localized sentence.
     */
    public void setTopFiveUsageDesc(String usage) {
        labelDesc.setText(getContext().getString(R.string.dashboard_top_usage_desc, usage));
    }
}
