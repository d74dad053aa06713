/*
 * Binds DashboardUsageTrendView's line chart and footer label from a source tree, throwing on a
 * missing or mistyped view, and nulls both fields on unbind.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.knowhowprotector.R;

public class DashboardUsageTrendView_ViewBinding implements Unbinder {
    private DashboardUsageTrendView target;

    public DashboardUsageTrendView_ViewBinding(DashboardUsageTrendView target, View source) {
        this.target = target;

        // This has to succeed before bindViews continues, because that method uses trendChart
        // right after ButterKnife.bind returns.
        target.trendChart = Utils.findRequiredViewAsType(source, R.id.line_dashboard, "field 'trendChart'", LineChart.class);
        target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TextView.class);
    }

    @Override
    public void unbind() {
        DashboardUsageTrendView target = this.target;
        // Repeat unbind calls throw here, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.trendChart = null;
        target.footer = null;
    }
}
