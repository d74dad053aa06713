/*
 * Robolectric tests for one-app mode. The drawer's switch opens a picker, the picked package is
 * stored in preferences, a notification with a Cancel action is posted, and AppService starts
 * BlockerActivity for any other app's window. Cancel goes through NotifService; when a passcode is
 * set, it is routed through PasswordActivity instead, so the mode ends only once the code is
 * typed. The tests read state back from prefs, the shadow NotificationManager and the shadow
 * application's queue of started activities and services.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.BlockerActivity;
import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.activity.NotificationHandlerActivity;
import com.lorritix.info.app.mobilesafe.activity.PasswordActivity;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.fragment.oneapp.OneAppPickerFragment;
import com.lorritix.info.app.mobilesafe.model.AppItem;
import com.lorritix.info.app.mobilesafe.service.AppService;
import com.lorritix.info.app.mobilesafe.service.NotifService;
import com.knowhowprotector.R;

import in.arjsna.passcodeview.PassCodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** One-app mode (job 21) and its notification (job 35). */
public class OneAppTest extends AppTestCase {

    /**
     * The id under which the one-app notification is posted and looked up.
     */
    private static final int NOTIFICATION = 102454;

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void thePickedAppIsTheOnlyOneAllowed() {
        signIn();
        installApp("com.example.notes", "Notes");
        installApp("com.example.chat", "Chat");
        DashboardActivity dashboard = openDashboard();
        View oneAppSwitch = drawer(dashboard, R.id.nav_one_app_mode).getView()
                .findViewById(R.id.one_app_switch);

        // Backing out of the picker with nothing picked.
        oneAppSwitch.performClick();
        settle();
        assertTrue(dashboard.getCurrentFragment() instanceof OneAppPickerFragment);
        dashboard.onBackPressed();
        settle();
        // Leaving the picker with no app picked shows the app-needed dialog and leaves the mode
        // unset.
        assertEquals(dashboard.getString(R.string.app_needed_title), title(latestDialog()));
        assertNull(prefs.getOneAppMode());

        oneAppSwitch.performClick();
        settle();
        GridView grid = dashboard.getCurrentFragment().getView().findViewById(R.id.app_list);
        // The grid's item order is not assumed; the adapter is scanned for Notes' package and that
        // position is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("com.example.notes".equals(((AppItem) grid.getAdapter().getItem(i)).packageName))
                grid.performItemClick(null, i, 0);
        settle();
        assertEquals("com.example.notes", prefs.getOneAppMode());
        View shown = dashboard.getCurrentFragment().getView();
        assertTrue(((CheckedTextView) shown.findViewById(R.id.one_app_switch)).isChecked());
        assertEquals("Notes", ((TextView) shown.findViewById(R.id.appName)).getText().toString());
        // The title joins the string resource and the picked app's label with " - ".
        Notification notification = notifications().getNotification(NOTIFICATION);
        assertEquals(dashboard.getString(R.string.one_app_notif_title) + " - Notes",
                notification.extras.getString(Notification.EXTRA_TITLE));

        AppService service = connectService();
        windowEvent(service, "com.example.notes");
        // A window from the picked app starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        windowEvent(service, "com.example.chat");
        Intent blocker = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockerActivity.class.getName(), blocker.getComponent().getClassName());
        // Any other package brings up BlockerActivity, which is told through OWN which package it
        // blocked.
        assertEquals("com.example.chat", blocker.getStringExtra(OWN));
    }

    /** Taps the notification's Cancel action, which runs NotifService. */
    private void tapCancel() throws Exception {
        // Cancel is expected to be the first action.
        Notification.Action cancel = notifications().getNotification(NOTIFICATION).actions[0];
        assertEquals(app.getString(R.string.cancel), cancel.title.toString());
        // Sending the PendingIntent only queues the service start on the shadow application; the
        // IntentService is then built with that intent and its handler is run synchronously.
        cancel.actionIntent.send();
        Robolectric.buildIntentService(NotifService.class, shadowOf(app).getNextStartedService())
                .handleIntent();
    }

    @Test
    public void notificationCancelAsksForAPasscodeIfSetAndMostUsedIconsLaunch() throws Exception {
        signIn();
        installApp("com.example.notes", "Notes");
        installApp("com.example.chat", "Chat");
        // What the picker leaves.
        prefs.setOneAppMode("com.example.notes");
        // The notification is posted directly, without going through the picker.
        NotificationHelper.showOneAppNotification("com.example.notes");
        tapCancel();
        assertNull(prefs.getOneAppMode());
        // With no passcode, Cancel ends the mode and removes the notification at once.
        assertNull(notifications().getNotification(NOTIFICATION));

        prefs.setPassword("1234");
        prefs.setOneAppMode("com.example.notes");
        NotificationHelper.showOneAppNotification("com.example.notes");
        tapCancel();
        // With a passcode, the mode survives the tap, and an activity is started instead.
        assertEquals("com.example.notes", prefs.getOneAppMode());
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The intent may name only an action, so it is resolved through the package manager to
        // check which activity handles it.
        assertEquals(PasswordActivity.class.getName(),
                app.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        PassCodeView passCode = password.findViewById(R.id.pass_code_view);
        for (char digit : "1234".toCharArray())
            passCode.onKeyDown(KeyEvent.KEYCODE_0 + digit - '0', null);
        assertNull(prefs.getOneAppMode());
        // The fourth correct digit ends the mode and removes the notification.
        assertNull(notifications().getNotification(NOTIFICATION));

        // The most-used notification's icon launches its app.
        Robolectric.buildActivity(NotificationHandlerActivity.class,
                new Intent("ACTION_NOTIF_MOSTUSED_CLICKED").putExtra(OWN, "com.example.chat")).setup();
        assertEquals("com.example.chat", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
