/*
 * Wraps the platform device policy service for this app's admin receiver. It checks whether the
 * receiver is an active device administrator and opens the system screen that asks the user to
 * activate it. A single lazily created instance fills the shared static service and component
 * fields, so getInstance must run before any other method uses them. The instance also serves as a
 * switch listener that starts the activation request when a toggle is turned on.
 */
package com.lorritix.info.app.mobilesafe.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.knowhowprotector.R;

public class DeviceAdminManager implements CompoundButton.OnCheckedChangeListener
{
    private static DeviceAdminManager instance;
    private static DevicePolicyManager devicePolicyManager;
    private static ComponentName adminComponent;

    private DeviceAdminManager()
    {
        devicePolicyManager=(DevicePolicyManager)MobileSafeApp.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent=new ComponentName(MobileSafeApp.getAppContext(), MSafeDeviceAdminReceiver.class);
    }

    public static DeviceAdminManager getInstance()
    {
        if(instance==null)
            instance=new DeviceAdminManager();
        return instance;
    }

    public boolean isAdminActive()
    {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Starts the request from the caller's context without FLAG_ACTIVITY_NEW_TASK, so the context
     * passed in should be an activity. The explanation string is shown on the system activation
     * screen.
     */
    public void requestAdmin(Context context)
    {
        Intent intent=new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                context.getString(R.string.mdm_add_explanation));
        context.startActivity(intent);
    }

    public void requestAdmin()
    {
        Intent intent=new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                MobileSafeApp.getAppContext().getString(R.string.mdm_add_explanation));
        // The application context is not an activity, and starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobileSafeApp.getAppContext().startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Turning the switch off does nothing here; this listener never asks for deactivation.
        if(isChecked)
        {
           requestAdmin();
        }
    }
}
