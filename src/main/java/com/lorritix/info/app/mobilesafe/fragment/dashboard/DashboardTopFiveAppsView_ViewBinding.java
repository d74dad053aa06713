/*
 * Binds DashboardTopFiveAppsView's chart and description fields to views in a source tree, and
 * nulls both on unbind so the card no longer holds them.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.knowhowprotector.R;

public class DashboardTopFiveAppsView_ViewBinding implements Unbinder {
    private DashboardTopFiveAppsView target;

    public DashboardTopFiveAppsView_ViewBinding(DashboardTopFiveAppsView target, View source) {
        this.target = target;

        // The field named pieChart is bound to the pie chart pie_dashboard. Both lookups throw
        // if an id is missing.
        target.pieChart = Utils.findRequiredViewAsType(source, R.id.pie_dashboard, "field 'pieChart'", PieChart.class);
        // The lookup is scoped to source, so this card finds its own label_desc even though the
        // other dashboard cards use the same id.
        target.labelDesc = Utils.findRequiredViewAsType(source, R.id.label_desc, "field 'labelDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        DashboardTopFiveAppsView target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pieChart = null;
        target.labelDesc = null;
    }
}
