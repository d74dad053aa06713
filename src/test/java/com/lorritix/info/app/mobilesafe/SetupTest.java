/*
 * Drives the setup screen and the device-admin receiver under Robolectric, using helpers inherited
 * from AppTestCase to sign in, settle pending work, open drawer items, take started intents one at
 * a time and read the stored cloud data. The first test taps each setup step and checks the system
 * intent it starts. It then meets every step's condition directly and resumes the dashboard, so
 * the steps re-read their state before the finish tap. The other two tests send the admin
 * broadcasts straight to the receiver component and check the stored flag, the disable warning,
 * the scheduled job and the mail it queues.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.activity.PasswordActivity;
import com.lorritix.info.app.mobilesafe.fcm.FcmJobService;
import com.lorritix.info.app.mobilesafe.fragment.setup.OnboardingStepperFragment;
import com.lorritix.info.app.mobilesafe.mdm.DeviceAdminManager;
import com.lorritix.info.app.mobilesafe.mdm.MSafeDeviceAdminReceiver;
import com.knowhowprotector.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The setup wizard (job 24) and the device-admin receiver with its alert mail (job 25). */
public class SetupTest extends AppTestCase {

    @Test
    public void setupStepsOpenTheirScreensAndFinishMarksSetupDone() {
        signIn();
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        settle();
        // The same setup view is kept across the later pause and resume, so the assertions after
        // the resume read these buttons refreshed in place, not a new fragment.
        View setup = drawer(dashboard, R.id.nav_setup).getView();

        setup.findViewById(R.id.onboarding_service).performClick();
        // Each click is followed at once by nextStarted, so each assertion reads the intent
        // started by the click just before it.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(dashboard).getAction());
        setup.findViewById(R.id.onboarding_passcode).performClick();
        Intent passcode = nextStarted(dashboard);
        assertEquals(PasswordActivity.class.getName(), passcode.getComponent().getClassName());
        assertEquals("com.lorritix.info.app.mobilesafe.CHANGE_PASSWORD", passcode.getAction());
        setup.findViewById(R.id.onboarding_admin).performClick();
        Intent admin = nextStarted(dashboard);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        // The admin intent must carry this exact receiver as EXTRA_DEVICE_ADMIN, the same
        // component the later setActiveAdmin call makes active.
        ComponentName receiver = new ComponentName(app, MSafeDeviceAdminReceiver.class);
        assertEquals(receiver, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Back from the system screens with every step done: the steps show as done.
        enableService();
        prefs.setPassword("1234");
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(receiver);
        // The pause and resume are what make the screen re-read the three conditions set above;
        // without them the buttons keep their earlier enabled state.
        controller.pause().resume();
        settle();
        // A step that is done is shown as a disabled button.
        assertFalse(setup.findViewById(R.id.onboarding_service).isEnabled());
        assertFalse(setup.findViewById(R.id.onboarding_passcode).isEnabled());
        assertFalse(setup.findViewById(R.id.onboarding_admin).isEnabled());

        // All three steps being done does not mark setup complete; only the finish tap does.
        assertFalse(prefs.isSetupCompleted());
        setup.findViewById(R.id.onboarding_finish).performClick();
        settle();
        assertTrue(prefs.isSetupCompleted());
        // Finishing also leaves the setup screen, so the stepper is no longer the current
        // fragment.
        assertFalse(dashboard.getCurrentFragment() instanceof OnboardingStepperFragment);
    }

    /** The admin switch asks the system for the admin, and the approval is stored. */
    @Test
    public void adminSwitchAsksAndTheApprovalIsStored() {
        // A plain Switch with the manager as its listener is enough to start the admin request;
        // checking it calls onCheckedChanged with true.
        CompoundButton toggle = new Switch(app);
        toggle.setOnCheckedChangeListener(DeviceAdminManager.getInstance());
        toggle.setChecked(true);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(app).getNextStartedActivity().getAction());
        // The broadcast is addressed to the receiver component explicitly, and the main looper is
        // idled so onReceive has run before the flag is read.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(app, MSafeDeviceAdminReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        // The default of false makes the assertion fail if the receiver wrote nothing.
        assertTrue(app.getSharedPreferences("mobile_safe_prefs", 0).getBoolean("ADMIN_ENABLED", false));
    }

    @Test
    public void disablingTheAdminWarnsThenMailsAnAlert() throws Exception {
        signIn();
        ComponentName receiver = new ComponentName(app, MSafeDeviceAdminReceiver.class);
        // A one-element array lets the anonymous result receiver hand the warning text back to the
        // test.
        final CharSequence[] warning = new CharSequence[1];
        // An ordered broadcast with a final result receiver is needed because the disable warning
        // travels in the result extras, which only that last receiver reads.
        app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(receiver), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.on_admin_disable), String.valueOf(warning[0]));

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(receiver));
        shadowOf(Looper.getMainLooper()).idle();
        // Here the default is true, so the check passes only if false was written explicitly.
        assertFalse(app.getSharedPreferences("mobile_safe_prefs", 0).getBoolean("ADMIN_ENABLED", true));
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        // Exactly one pending job, with any network allowed: the alert mail is left to the
        // scheduler, not sent while the broadcast is handled.
        assertEquals(1, jobs.size());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());

        // The scheduler runs the job.
        FcmJobService service = Robolectric.setupService(FcmJobService.class);
        // JobParameters is built by hand with the scheduled job's id, so the service handles that
        // same job. A true return means the work goes on after onStartJob returns, and settle lets
        // it run to jobFinished.
        assertTrue(service.onStartJob(new JobParameters(null, null, jobs.get(0).getId(),
                new PersistableBundle(), new Bundle(), null, 0, false, false, false, null, null, null)));
        settle();
        assertTrue(shadowOf(service).getIsJobFinished());
        // The mail lands in the cloud store's outbox, addressed to the signed-in user and tagged
        // with the device id.
        JSONArray outbox = cloud().getJSONArray("outbox");
        assertEquals(1, outbox.length());
        JSONObject mail = outbox.getJSONObject(0);
        assertEquals("ada@example.org", mail.getString("to"));
        assertEquals(app.getString(R.string.email_alert_subject), mail.getString("subject"));
        assertEquals(DEVICE, mail.getString("deviceId"));
    }
}
