/*
 * Handles notification taps: it closes itself and acts on the intent action, opening the one-app
 * cancel screen, launching the package named in the extra, ignoring usage taps, or turning one-app
 * mode off.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

public class NotificationHandlerActivity extends BaseActivity {

    @Override
    public void afterCreate() {

        // finish only schedules the close, so the handling below still runs.
        finish();

        if (getIntent() != null) {

            // One-app taps open the cancel screen only when a password is set; with no password
            // they fall to the last branch and turn one-app mode off directly.
            if ("ACTION_NOTIF_ONEAPP_CLICKED".equals(getIntent().getAction()) &&
                    !TextUtils.isEmpty(AppPreferences.getInstance().getPassword())) {

                Intent i = new Intent("com.lorritix.info.app.mobilesafe.CANCEL_ONEAPP");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            } else if ("ACTION_NOTIF_MOSTUSED_CLICKED".equals(getIntent().getAction())) {

                String packageName = getIntent().getStringExtra("com.knowhowprotector");
                if (!TextUtils.isEmpty(packageName)) {
                    AppUtils.launchPackage(getApplicationContext(), packageName);
                }

            } else if ("ACTION_NOTIF_USAGE_CLICKED".equals(getIntent().getAction())) {

                //ignore

            } else {
                // Also reached for any unrecognised action.
                AppPreferences.getInstance(getApplicationContext()).setOneAppMode(null);
                NotificationHelper.cancelOneAppNotification();
            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_list_row;
    }

}
