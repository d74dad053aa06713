/*
 * Binds DashboardUsageHistoryView's bar chart field to the bar_dashboard view in a source tree,
 * throwing if that view is missing or is not a BarChart, and clears the field on unbind.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.knowhowprotector.R;

public class DashboardUsageHistoryView_ViewBinding implements Unbinder {
    private DashboardUsageHistoryView target;

    public DashboardUsageHistoryView_ViewBinding(DashboardUsageHistoryView target, View source) {
        this.target = target;

        target.barChart = Utils.findRequiredViewAsType(source, R.id.bar_dashboard, "field 'barChart'", BarChart.class);
    }

    @Override
    public void unbind() {
        DashboardUsageHistoryView target = this.target;
        // Nulling target on the first call makes every later unbind hit this guard and throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.barChart = null;
    }
}
