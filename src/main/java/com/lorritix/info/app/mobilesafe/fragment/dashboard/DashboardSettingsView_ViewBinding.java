/*
 * Binds the three view fields of DashboardSettingsView to the background and two label ids in a
 * source tree, and nulls them on unbind. Each required lookup throws when its id is missing or its
 * view has another type, so the layout must hold all three.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

public class DashboardSettingsView_ViewBinding implements Unbinder {
    private DashboardSettingsView target;

    public DashboardSettingsView_ViewBinding(DashboardSettingsView target, View source) {
        this.target = target;

        // Lookups run in order, and the first one that throws stops the later fields from being
        // bound.
        target.bg = Utils.findRequiredViewAsType(source, R.id.dashboard_settings_bg, "field 'bg'", RelativeLayout.class);
        target.labelDesc = Utils.findRequiredViewAsType(source, R.id.label_desc, "field 'labelDesc'", TextView.class);
        target.labelTitle = Utils.findRequiredViewAsType(source, R.id.label_settings, "field 'labelTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        DashboardSettingsView target = this.target;
        // Once target is nulled below, any repeat unbind throws here instead of clearing the
        // fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bg = null;
        target.labelDesc = null;
        target.labelTitle = null;
    }
}
