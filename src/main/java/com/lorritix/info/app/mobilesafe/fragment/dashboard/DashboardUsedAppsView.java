/*
 * A dashboard card showing how many apps were used out of a total, plus a free-text footer. It
 * inflates its layout, binds the two labels, and exposes one setter for each label.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.knowhowprotector.R;

public class DashboardUsedAppsView extends LinearLayout {
    @BindView(R.id.label_desc)
    TextView labelDesc;

    @BindView(R.id.dashboard_footer)
    TextView footer;

    public DashboardUsedAppsView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardUsedAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    private void bindViews(Context context) {
        View view = inflate(context, R.layout.view_used_apps_dashboard, this);
        ButterKnife.bind(this, view);
    }

    /**
     * The two longs fill the description string in order, used first and total second; used 4 and
     * total 30 format as 4 then 30.
     */
    public void setUsageCounts(long used, long total) {
        labelDesc.setText(getContext().getString(R.string.dashboard_usedapps_desc, used, total));
    }

    /**
     * Unlike the description, the text is set as given, with no string resource wrapped around it.
     */
    public void setFooter(String footerText) {
        footer.setText(footerText);
    }
}
