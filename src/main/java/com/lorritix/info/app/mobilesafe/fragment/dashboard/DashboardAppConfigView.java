/*
 * Shows a card whose single text line reports a count, or a fixed default text when the count is
 * zero or negative. Both constructors inflate the same layout into the view itself and bind the
 * label, so setAppConfig works only on a fully constructed view.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.knowhowprotector.R;

public class DashboardAppConfigView extends LinearLayout {

    @BindView(R.id.label_desc) TextView labelDesc;

    public DashboardAppConfigView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardAppConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    private void bindViews(Context context) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the label_desc lookup that follows searches inside them.
        ButterKnife.bind(this, inflate(context, R.layout.view_dashboard_app_config, this));
    }

    public void setAppConfig(int appCount) {
        // Zero and negative counts both get the default text; for a positive count such as 3, the
        // count selects the plural form and also fills its number.
        if (appCount <= 0) {
            labelDesc.setText(getContext().getString(R.string.dashboard_appconfig_desc_default));
        } else {
            labelDesc.setText(getContext().getResources()
                    .getQuantityString(R.plurals.dashboard_appconfig_desc, appCount, appCount));
        }
    }
}
