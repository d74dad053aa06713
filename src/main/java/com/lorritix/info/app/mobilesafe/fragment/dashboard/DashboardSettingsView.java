/*
 * A dashboard card for settings that inflates its layout, binds a background and two labels, and
 * fills the labels with a fixed title and message. updateTexts can be called again later to reload
 * both strings from the current resources.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.knowhowprotector.R;

public class DashboardSettingsView extends LinearLayout {

    @BindView(R.id.dashboard_settings_bg)
    RelativeLayout bg;

    @BindView(R.id.label_desc)
    TextView labelDesc;

    @BindView(R.id.label_settings)
    TextView labelTitle;

    public DashboardSettingsView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    private void bindViews(Context context) {
        View view = inflate(context, R.layout.view_dashboard_settings, this);
        ButterKnife.bind(this, view);
        // This runs only after ButterKnife.bind, because updateTexts dereferences labelTitle and
        // labelDesc, which are null until binding completes.
        updateTexts();
    }

    public void updateTexts() {
        labelTitle.setText(getContext().getString(R.string.dashboard_settings_critical_title));
        labelDesc.setText(getContext().getString(R.string.dashboard_settings_critical_enable_msg));
    }
}
