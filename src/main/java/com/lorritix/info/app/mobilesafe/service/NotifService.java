/*
 * Handles taps on the app's notifications one intent at a time on the IntentService worker thread,
 * choosing the response from the intent action. A one-app tap opens the cancel screen when a
 * password is stored. A most-used tap launches the package named in the extra, and a usage tap
 * does nothing. Any other action, a missing one included, clears one-app mode and removes its
 * notification.
 */
package com.lorritix.info.app.mobilesafe.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.util.AppUtils;

public class NotifService extends IntentService {


        public NotifService(String name) {
            super(name);
        }

        /**
         * The platform creates the service through this no-argument constructor; the name labels
         * its worker thread.
         */
        public NotifService() {
            super("MSAFE_NOTIF_SERV");
        }

        @Override
        protected void onHandleIntent(Intent workIntent) {

            if(workIntent!=null)
            {
                // With no stored password a one-app tap fails this test and falls through to the
                // final branch, which turns one-app mode off directly.
                if("ACTION_NOTIF_ONEAPP_CLICKED".equals(workIntent.getAction())
                        && !TextUtils.isEmpty(AppPreferences.getInstance().getPassword()))
                {
                    Intent cancelIntent=new Intent("com.lorritix.info.app.mobilesafe.CANCEL_ONEAPP");
                    // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cancelIntent);
                }
                else if("ACTION_NOTIF_MOSTUSED_CLICKED".equals(workIntent.getAction()))
                {
                    // The package name is read from an extra keyed "com.knowhowprotector"; an
                    // empty or absent value launches nothing.
                    String packageName=workIntent.getStringExtra("com.knowhowprotector");
                    if(!TextUtils.isEmpty(packageName))
                        AppUtils.launchPackage(getApplicationContext(), packageName);
                }
                else if("ACTION_NOTIF_USAGE_CLICKED".equals(workIntent.getAction()))
                {
                    //do nothing
                }
                else
                {
                    AppPreferences.getInstance(getApplicationContext()).setOneAppMode(null);
                    NotificationHelper.cancelOneAppNotification();
                }
            }
        }


}
