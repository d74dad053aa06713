/*
 * Fills the card's label field from the inflated views and clears it again on unbind. Because the
 * first unbind sets target to null, a second unbind throws.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

public class DashboardAppConfigView_ViewBinding implements Unbinder {

    private DashboardAppConfigView target;

    public DashboardAppConfigView_ViewBinding(DashboardAppConfigView target, View source) {
        this.target = target;

        // Throws when label_desc is absent or is not a TextView; the quoted text names the field
        // in that error.
        target.labelDesc = Utils.findRequiredViewAsType(source, R.id.label_desc, "field 'labelDesc'",
                TextView.class);
    }

    @Override
    public void unbind() {
        DashboardAppConfigView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelDesc = null;
    }
}
