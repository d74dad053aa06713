package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.os.Looper;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dashboard (jobs 12 and 32). */
public class DashboardTest extends AppTestCase {

    @Test
    public void closingTheDashboardQuicklyStillSchedulesMaintenanceOnce() {
        signIn();
        Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
        // The no-usage-yet second pass runs after the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(1001, scheduler.getAllPendingJobs().get(0).getId());
    }
}
