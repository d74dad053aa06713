/*
 * Shows the rule alert as a dialog as soon as the screen is created, and closes the activity when
 * the dialog's button is tapped, so the activity exists only to host that one message.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.content.DialogInterface;

import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

public class AlertDialogActivity extends BaseActivity {

    @Override
    public void afterCreate() {
        UiUtils.showDialog(this,

                getString(R.string.rule_alert_title)
                , getString(R.string.rule_alert_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_dialog;
    }

}
