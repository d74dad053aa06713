/*
 * Shows the terms and conditions layout with its toolbar set as the action bar and the screen
 * title set.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.knowhowprotector.R;

public class TermsAndConditionsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void afterCreate() {
        setSupportActionBar(toolbar);
        setTitle(R.string.terms_conditions_title);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms_and_conditions;
    }
}
