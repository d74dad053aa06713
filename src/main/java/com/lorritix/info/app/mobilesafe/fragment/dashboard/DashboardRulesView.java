/*
 * A dashboard card that inflates its own layout, binds a description label and shows either a
 * prompt to add rules or a pluralized count of rules. The count is pushed in through setRules
 * after construction.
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

public class DashboardRulesView extends LinearLayout {

    @BindView(R.id.label_desc)
    TextView labelDesc;

    public DashboardRulesView(Context context) {
        super(context);
        bindViews(context);
    }

    public DashboardRulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    /**
     * Both constructors call this. Inflating with this as the root makes the layout's views
     * children of the card, so binding against the returned view finds label_desc.
     */
    private void bindViews(Context context) {
        View view = inflate(context, R.layout.view_dashboard_rules, this);
        ButterKnife.bind(this, view);
    }

    /**
     * Zero and negative counts show the add-rules prompt. For example, count 3 picks the plural
     * form for 3 and also passes 3 as its format argument.
     */
    public void setRules(int count) {
        if (count <= 0) {
            labelDesc.setText(getContext().getString(R.string.add_rules));
        } else {
            labelDesc.setText(getContext().getResources()
                    .getQuantityString(R.plurals.dashboard_rules_desc, count, count));
        }
    }
}
