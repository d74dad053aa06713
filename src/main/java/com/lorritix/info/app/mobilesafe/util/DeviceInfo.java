/*
 * Static helpers for a maintenance job: whether the restricted build is active, and how many
 * calendar days the app has been installed.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.content.pm.PackageManager;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;

/**
 * Facts about this installation that the maintenance job needs.
 */
public class DeviceInfo {

    /**
     * True in the restricted (usage) build, the same test SettingsFragment uses.
     */
    public static boolean isRestricted() {
        return AppUtils.isUsageEnabled();
    }

    /**
     * Whole days from the first install of this app to today; 0 when the install time cannot be
     * read.
     */
    public static int getDaysSinceInstall() {
        try {
            long installTime = MobileSafeApp.getAppContext().getPackageManager()
                    .getPackageInfo(MobileSafeApp.getAppContext().getPackageName(), 0).firstInstallTime;
            // Both instants become local dates in the default time zone before counting. An
            // install at 23:00 yesterday and a call at 01:00 today therefore count as 1 day, not
            // 0.
            return org.joda.time.Days.daysBetween(new org.joda.time.DateTime(installTime).toLocalDate(),
                    org.joda.time.DateTime.now().toLocalDate()).getDays();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
