/*
 * Schedules and runs three JobScheduler jobs, told apart by id. The daily maintenance job only
 * hands off to MaintainanceService and ends at once. The two mail jobs wait for any network, run
 * sendMail on AppStateStore's executor and report back with jobFinished. sendMail picks the
 * recipient, builds either the alert text or yesterday's usage text, and sends it synchronously
 * through FeedbackEmailTask.
 */
package com.lorritix.info.app.mobilesafe.fcm;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.service.MaintainanceService;
import com.lorritix.info.app.mobilesafe.task.FeedbackEmailTask;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

import java.util.concurrent.TimeUnit;

/**
 * Background jobs on the platform JobScheduler: the daily maintenance (the one route to
 * MaintainanceService) and the two mails, sent through the cloud API on the shared executor.
 */
public class FcmJobService extends JobService {

    /**
     * The ids also key JobScheduler, so scheduling one again replaces its pending job rather than
     * adding a second.
     */
    static final int JOB_MAINTENANCE = 1001;
    static final int JOB_EMAIL = 1002;
    static final int JOB_ALERT_EMAIL = 1003;

    /**
     * The maintenance runs once a day has passed since the last one; the first schedule starts
     * that count, since only a maintenance (or a retention change) sets it otherwise.
     */
    public static void scheduleMaintenance(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (TextUtils.isEmpty(prefs.getLastMaintenance())) {
            // The first ten characters of the ISO date-time are yyyy-MM-dd.
            prefs.setLastMaintenance(org.joda.time.DateTime.now().toString().substring(0, 10));
        }
        // Scheduling it again would restart its period on every dashboard visit.
        for (JobInfo job : scheduler(context).getAllPendingJobs()) {
            if (job.getId() == JOB_MAINTENANCE) {
                return;
            }
        }
        schedule(context, builder(context, JOB_MAINTENANCE).setPeriodic(TimeUnit.DAYS.toMillis(1)));
    }

    public static void scheduleEmail(Context context) {
        // Each call replaces a mail job still waiting for a network, so several calls before it
        // runs send a single mail.
        schedule(context, builder(context, JOB_EMAIL).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY));
    }

    public static void scheduleAlertEmail(Context context) {
        schedule(context, builder(context, JOB_ALERT_EMAIL).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY));
    }

    static JobInfo.Builder builder(Context context, int jobId) {
        return new JobInfo.Builder(jobId, new ComponentName(context, FcmJobService.class));
    }

    static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    static void schedule(Context context, JobInfo.Builder builder) {
        scheduler(context).schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (params.getJobId() == JOB_MAINTENANCE) {
            MaintainanceService.start(this);
            // false: no work continues after the hand-off, so the job ends here.
            return false;
        }
        AppStateStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendMail(params.getJobId());
                // false asks for no reschedule once the mail has been sent.
                jobFinished(params, false);
            }
        });
        // true keeps the job alive until jobFinished runs on the executor thread.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops a mail job early, true asks for it to be rescheduled.
        return true;
    }

    /**
     * The usage or alert mail, addressed as the passcode mail is: the configured address for
     * premium users, else the signed-in user's, else the one the backend has registered.
     */
    void sendMail(int jobId) {
        AppPreferences prefs = AppPreferences.getInstance();
        String to = prefs.getLoggedUserEmail();
        // The notification address wins only for premium users who have one set.
        if (prefs.isPremium() && !TextUtils.isEmpty(prefs.getNotificationEmail()))
            to = prefs.getNotificationEmail();
        if (TextUtils.isEmpty(to))
            to = "DEFAULT";
        String subject, content;
        if (jobId == JOB_ALERT_EMAIL) {
            subject = getString(R.string.email_alert_subject);
            content = getString(R.string.email_alert_content, Build.MANUFACTURER + " " + Build.MODEL);
        } else {
            // weight holds yesterday's minutes; times 60 gives seconds, so 2.5 becomes 150, and a
            // missing row counts as 0.
            WeightedTag usage = UsageDatabase.getUsageMinutes(AppUtils.getYesterdayDate());
            subject = getString(R.string.email_usage_subject);
            content = getString(R.string.notif_usage_desc,
                    AppUtils.formatCompactDuration(usage == null ? 0 : (long) (usage.weight * 60)));
        }
        // run, not a background start: this already executes on the executor thread.
        new FeedbackEmailTask(subject, content, to).run();
    }
}
