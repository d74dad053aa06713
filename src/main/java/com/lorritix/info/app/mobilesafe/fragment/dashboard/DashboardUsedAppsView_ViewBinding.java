/*
 * Binds DashboardUsedAppsView's description and footer labels from a source tree and nulls both on
 * unbind. Each lookup throws if its id is missing or its view is not a TextView.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

public class DashboardUsedAppsView_ViewBinding implements Unbinder {
    private DashboardUsedAppsView target;

    public DashboardUsedAppsView_ViewBinding(DashboardUsedAppsView target, View source) {
        this.target = target;

        target.labelDesc = Utils.findRequiredViewAsType(source, R.id.label_desc, "field 'labelDesc'", TextView.class);
        // The footer field maps to the dashboard_footer id, not the footer id used by the usage
        // trend card.
        target.footer = Utils.findRequiredViewAsType(source, R.id.dashboard_footer, "field 'footer'", TextView.class);
    }

    @Override
    public void unbind() {
        DashboardUsedAppsView target = this.target;
        // Throws if unbind is called after the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelDesc = null;
        target.footer = null;
    }
}
