/*
 * Robolectric tests for the daily maintenance run, the usage-summary and status notifications, and
 * the retention of usage rows. runMaintenance plays the scheduler's part. FcmJobService receives
 * the daily job and must schedule MaintainanceService as a job; the helper then binds that service
 * and feeds it one work item through a fake IJobCallback, waiting until the item is completed.
 * Tests seed rows with recordUse, move the day with today, and write preference strings with
 * setting before each run. Results are read back from UsageDatabase, the preferences and the
 * shadow NotificationManager by notification id.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.NotificationHandlerActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fcm.FcmJobService;
import com.lorritix.info.app.mobilesafe.service.MaintainanceService;
import com.knowhowprotector.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Daily maintenance (job 32), the usage summary (33), the status notifications (34), their rules. */
public class MaintenanceTest extends AppTestCase {

    private static final String CHAT = "com.example.chat", NOTES = "com.example.notes";

    /**
     * Builds job parameters that carry only the job id and the binder the service calls back
     * through; every other field is null, zero or false.
     */
    private static JobParameters job(int id, IBinder callback) {
        return new JobParameters(callback, null, id, null, null, null, 0, false, false, false, null, null, null);
    }

    /**
     * The daily job fires in FcmJobService, which hands the work on; JobScheduler then runs
     * MaintainanceService as it runs enqueued work: bound, started, one item handed out.
     */
    private void runMaintenance() throws Exception {
        // onStartJob must return false, meaning the job is finished on return, and it must leave a
        // pending job with id 1 aimed at MaintainanceService.
        assertFalse(Robolectric.setupService(FcmJobService.class).onStartJob(job(1001, new Binder())));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(MaintainanceService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());
        final CountDownLatch done = new CountDownLatch(1);
        // Holds a single work item; the callback hands it out once and then returns null, so the
        // service sees one item followed by an empty queue.
        final JobWorkItem[] queue = {new JobWorkItem(new Intent(app, MaintainanceService.class))};
        Binder callback = new Binder();
        // A dynamic proxy implements IJobCallback inside a local Binder, so the service's calls on
        // its callback land in the lambda below instead of a system scheduler.
        callback.attachInterface((IInterface) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dequeueWork")) {
                        JobWorkItem next = queue[0];
                        queue[0] = null;
                        return next;
                    }
                    // When the service completes its item, the latch the helper waits on opens.
                    if (method.getName().equals("completeWork"))
                        done.countDown();
                    // Any other callback method that returns boolean is answered true; all the
                    // rest get null.
                    return method.getReturnType() == boolean.class ? true : null;
                }), IJobCallback.class.getName());
        // Binding yields the service's IJobService binder, and startJob with id 1 and the fake
        // callback starts it the way the scheduler would.
        IJobService.Stub.asInterface(Robolectric.setupService(MaintainanceService.class).onBind(null))
                .startJob(job(1, callback));
        settle();
        // The wait is capped at ten seconds, and the assert fails the test if the item is never
        // completed; the second settle drains work posted as the run finished.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        settle();
    }

    /**
     * Returns null when no notification with that id is showing, which the tests use to mean "not
     * posted".
     */
    private Notification posted(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Android 8 and newer take a notification's weight from its channel. */
    private int importance(Notification notification) {
        return app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getImportance();
    }

    private void setting(String key, String value) {
        // commit writes synchronously, so the service sees the new value on its next read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    @Test
    public void nextDaysRunDropsRowsPastTheRetention() throws Exception {
        signIn();
        today("2026-03-10");
        FcmJobService.scheduleMaintenance(app);
        // Worked days: the rows sit 9, 6, 5 and 0 days before today.
        recordUse(CHAT, "2026-03-01", 20);
        recordUse(NOTES, "2026-03-04", 15);
        recordUse(CHAT, "2026-03-05", 10);
        recordUse(NOTES, "2026-03-10", 5);

        runMaintenance();
        // The first run, on the day the maintenance was scheduled, leaves all four rows, even the
        // one nine days old.
        assertEquals(4, UsageDatabase.getUsageDates().size());

        today("2026-03-11");
        runMaintenance();
        // On the next day, the rows now 10 and 7 days old are dropped and those 6 and 1 days old
        // stay; the run also records the new day as its last.
        assertEquals(Arrays.asList("2026-03-05", "2026-03-10"), UsageDatabase.getUsageDates());
        assertEquals("2026-03-11", prefs.getLastMaintenance());
    }

    @Test
    public void usageSummaryCarriesYesterdayOrTheWeek() throws Exception {
        signIn();
        recordUse(CHAT, "2026-03-03", 40);
        recordUse(CHAT, "2026-03-08", 30);
        recordUse(NOTES, "2026-03-08", 15);
        recordUse(NOTES, "2026-03-09", 25);
        today("2026-03-09"); // a Monday

        setting("settings_usage_notif", "1");
        // The run stores today as its last run, so setting it back to yesterday before each run
        // makes every run start afresh for today.
        prefs.setLastMaintenance("2026-03-08");
        runMaintenance();
        Notification daily = posted(102455);
        assertEquals("DEFUALT_NOTIF_CHANNEL_ID", daily.getChannelId());
        assertEquals(app.getString(R.string.notif_title_one_day), shadowOf(daily).getContentTitle());
        // Worked: yesterday holds Chat's 30 and Notes' 15 minutes, 45 in all; today's 25 minutes
        // are left out.
        assertEquals("Apps were used for 45 M", shadowOf(daily).getContentText());

        setting("settings_usage_notif", "7");
        prefs.setLastMaintenance("2026-03-08");
        runMaintenance();
        assertEquals(app.getString(R.string.notif_title_seven_days), shadowOf(posted(102455)).getContentTitle());
        // Worked: the seven days before today hold 40 + 30 + 15 = 85 minutes, shown as 1 H:25 M;
        // today's 25 minutes still do not count.
        assertEquals("Apps were used for 1 H:25 M", shadowOf(posted(102455)).getContentText());

        app.getSystemService(NotificationManager.class).cancelAll();
        setting("settings_usage_notif", "0");
        prefs.setLastMaintenance("2026-03-08");
        // With the setting at 0, the run posts no summary.
        runMaintenance();
        assertNull(posted(102455));
    }

    @Test
    public void settingsTogglesPostTodayAndTheTopApps() throws Exception {
        signIn();
        for (String pkg : new String[]{CHAT, NOTES}) {
            installApp(pkg, pkg);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, app.getDrawable(R.mipmap.ic_default));
        }
        today("2026-03-10");
        recordUse(CHAT, "2026-03-09", 90);
        // This package has usage but is not installed.
        recordUse("com.example.removed", "2026-03-09", 300);
        recordUse(NOTES, "2026-03-10", 20);
        recordUse(CHAT, "2026-03-10", 15);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(openDashboard(), R.id.nav_settings);

        settings.findPreference("settings_ongoing_usage").performClick();
        // The status notification carries RemoteViews; applying them into a throwaway FrameLayout
        // gives real views whose text can be read.
        View status = posted(102456).contentView.apply(app, new FrameLayout(app));
        // Worked: today's rows are Notes' 20 and Chat's 15 minutes, 35 in all, from two rows,
        // which the view shows as 2 times.
        assertEquals("35 mins", ((TextView) status.findViewById(R.id.widget_usage)).getText().toString());
        assertEquals("2 times", ((TextView) status.findViewById(R.id.widget_launch)).getText().toString());
        assertEquals(NotificationManager.IMPORTANCE_MIN, importance(posted(102456)));
        // The top-apps notification stays off until its own toggle is clicked.
        assertNull(posted(102457));

        settings.findPreference("settings_most_used_notification").performClick();
        // Worked: Chat holds the first slot with 90 + 15 = 105 minutes over both days, ahead of
        // Notes' 20. The uninstalled package gets no slot despite its 300 minutes, which leaves
        // the third slot empty.
        View top = posted(102457).contentView.apply(app, new FrameLayout(app));
        assertEquals(NotificationManager.IMPORTANCE_MIN, importance(posted(102457)));
        // The empty third slot starts nothing.
        top.findViewById(R.id.most_used_3_icon).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The second slot starts its activity with Notes' package under OWN.
        top.findViewById(R.id.most_used_2_icon).performClick();
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getStringExtra(OWN));
        // The first slot goes through NotificationHandlerActivity, which, once built with that
        // intent, launches Chat.
        top.findViewById(R.id.most_used_1_icon).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHandlerActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotificationHandlerActivity.class, tap).setup();
        assertEquals(CHAT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void summaryPostsOnItsDayOverItsWindow() {
        signIn();
        // The install time starts the window for the first-of-month summary below; rows from
        // before it do not count.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(OWN).firstInstallTime =
                new DateTime("2026-02-20T08:00:00").getMillis();
        recordUse(CHAT, "2026-02-19", 50);
        recordUse(NOTES, "2026-02-20", 30);
        recordUse(NOTES, "2026-02-22", 20);
        recordUse(CHAT, "2026-02-23", 10);
        recordUse(CHAT, "2026-03-01", 40);
        recordUse(NOTES, "2026-03-02", 5);
        // showUsageNotification is called on the service directly, so the last-run date plays no
        // part here.
        MaintainanceService service = Robolectric.setupService(MaintainanceService.class);

        // The 1st of the month (a Sunday): the days since the install, yesterday back.
        today("2026-03-01");
        setting("settings_usage_notif", "7");
        service.showUsageNotification();
        // Weekly summaries are not posted on this day.
        assertNull(posted(102455));
        setting("settings_usage_notif", "28");
        service.showUsageNotification();
        assertEquals(app.getString(R.string.notif_title_twenty_eight_days), shadowOf(posted(102455)).getContentTitle());
        // Worked: the rows from the install day up to yesterday are 30, 20 and 10 minutes, 60 in
        // all, shown as 1 H: 0 M. The 50 minutes from the day before the install and today's 40
        // are left out.
        assertEquals("Apps were used for 1 H: 0 M", shadowOf(posted(102455)).getContentText());

        // A Monday: the seven days before it.
        app.getSystemService(NotificationManager.class).cancelAll();
        today("2026-03-02");
        service.showUsageNotification();
        // The 28-day summary is not posted on a Monday that is not the 1st.
        assertNull(posted(102455));
        setting("settings_usage_notif", "7");
        service.showUsageNotification();
        // Worked: the seven days before this Monday hold 10 + 40 = 50 minutes; the 20 minutes
        // eight days back and today's 5 fall outside.
        assertEquals("Apps were used for 50 M", shadowOf(posted(102455)).getContentText());

        // An interval with no window: nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        setting("settings_usage_notif", "14");
        service.showUsageNotification();
        assertNull(posted(102455));

        // Signed out: nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        prefs.setLoginId(null);
        service.showUsageNotification();
        assertNull(posted(102455));
    }

    @Test
    public void retentionKeepsFewerDaysThanAskedUnlessPremium() {
        // No sign-in is needed here, since updateTrackedDays is called directly.
        today("2026-03-20");
        recordUse(CHAT, "2026-03-05", 10);
        recordUse(NOTES, "2026-03-12", 10);
        recordUse(CHAT, "2026-03-14", 10);
        setting("settings_usage_cache", "14");

        MaintainanceService.updateTrackedDays();
        // Worked: only 7 days are kept, so only the row 6 days old stays; the rows 8 and 15 days
        // old go.
        assertEquals(7, prefs.getUsageCacheDays());
        assertEquals(Arrays.asList("2026-03-14"), UsageDatabase.getUsageDates());

        recordUse(NOTES, "2026-03-07", 10);
        recordUse(CHAT, "2026-03-06", 10);
        // Four ad awards are enough for the 14 days asked for to be kept in full.
        for (int i = 0; i < 4; i++)
            prefs.incrementAdAwarded();
        setting("settings_usage_cache", "14");
        MaintainanceService.updateTrackedDays();
        assertEquals(14, prefs.getUsageCacheDays());
        // Worked: with 14 days kept, the row 13 days old stays and the one 14 days old goes, so a
        // row stays only while it is fewer days old than the days kept. Dates come back newest
        // first.
        assertEquals(Arrays.asList("2026-03-14", "2026-03-07"), UsageDatabase.getUsageDates());
    }
}
