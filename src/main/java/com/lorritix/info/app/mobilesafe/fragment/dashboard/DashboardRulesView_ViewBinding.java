/*
 * Points the label field of DashboardRulesView at the label_desc view in a given source tree, and
 * clears the field again on unbind. The lookup throws if the id is absent or the view is not a
 * TextView.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

public class DashboardRulesView_ViewBinding implements Unbinder {
    private DashboardRulesView target;

    public DashboardRulesView_ViewBinding(DashboardRulesView target, View source) {
        this.target = target;

        target.labelDesc = Utils.findRequiredViewAsType(source, R.id.label_desc, "field 'labelDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        DashboardRulesView target = this.target;
        // Because target is nulled below, a second unbind lands here and throws, so each binding
        // can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelDesc = null;
    }
}
