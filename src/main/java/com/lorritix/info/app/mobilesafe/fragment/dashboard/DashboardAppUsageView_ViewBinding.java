/*
 * Looks up the usage card's label and footer TextViews in the inflated views and assigns them to
 * the card's fields. unbind clears both fields and drops the target, so a second unbind throws.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

public class DashboardAppUsageView_ViewBinding implements Unbinder {

    private DashboardAppUsageView target;

    public DashboardAppUsageView_ViewBinding(DashboardAppUsageView target, View source) {
        this.target = target;

        target.labelDesc = Utils.findRequiredViewAsType(source, R.id.label_desc, "field 'labelDesc'",
                TextView.class);
        // Like the label lookup, this throws if dashboard_footer is missing or is not a TextView,
        // and the quoted text names the field in the error.
        target.footer = Utils.findRequiredViewAsType(source, R.id.dashboard_footer, "field 'footer'",
                TextView.class);
    }

    @Override
    public void unbind() {
        DashboardAppUsageView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelDesc = null;
        target.footer = null;
    }
}
