/*
 * Receives the system callbacks for this app's device administrator role and mirrors the role's
 * state into the stored admin-enabled preference. When the role is removed it also schedules an
 * alert email through FcmJobService. When removal is requested it supplies the text the user sees.
 */
package com.lorritix.info.app.mobilesafe.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.fcm.FcmJobService;
import com.knowhowprotector.R;

public class MSafeDeviceAdminReceiver extends DeviceAdminReceiver {


    /*
     * Called when this application is approved to be a device administrator.
     */
    @Override
    public void onEnabled(Context context, Intent intent) {
        AppPreferences.getInstance().setAdminEnabled(true);
    }

    /*
     * Called when the user asks to disable this device administrator.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent)
    {
        // The system displays the returned text in the confirmation the user sees before
        // deactivation goes ahead.
        return context.getString(R.string.on_admin_disable);
    }

    /*
     * Called when this application is no longer the device administrator.
     */
    @Override
    public void onDisabled(Context context, Intent intent) {
        AppPreferences.getInstance().setAdminEnabled(false);
        // Scheduled with the application context rather than the receiver's context argument,
        // after the preference has already been cleared.
        FcmJobService.scheduleAlertEmail(MobileSafeApp.getAppContext());
    }



    /*
     * Called when the user has changed the device's password.
     */
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
    }
}
