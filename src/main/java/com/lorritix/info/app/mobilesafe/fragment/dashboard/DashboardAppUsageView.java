/*
 * Shows a card with a main text line and a footer, and the caller supplies both as finished
 * strings. Either constructor inflates the layout into this view and binds both fields, so the
 * setters work only after construction ends.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.knowhowprotector.R;

public class DashboardAppUsageView extends LinearLayout {

    @BindView(R.id.label_desc) TextView labelDesc;
    @BindView(R.id.dashboard_footer) TextView footer;

    public DashboardAppUsageView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardAppUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    private void bindViews(Context context) {
        ButterKnife.bind(this, inflate(context, R.layout.view_dashboard_app_usage, this));
    }

    /**
     * The text is shown exactly as given; no formatting is done here.
     */
    public void setAppUsage(String time) {
        labelDesc.setText(time);
    }

    public void setFooter(String footerText) {
        footer.setText(footerText);
    }
}
