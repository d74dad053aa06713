/*
 * Runs a once-a-day maintenance pass as queued JobIntentService work. A pass only proceeds when
 * the stored last-maintenance date is at least one calendar day old. updateTrackedDays then stamps
 * today's date, which keeps further calls on the same day from repeating the work. Each pass
 * prunes usage rows older than the kept window, removes usage for packages that are no longer
 * launchable, posts optional usage summary notifications, and schedules the email job when that
 * feature is on. Dates are handled as yyyy-MM-dd strings, parsed with SimpleDateFormat and
 * compared as Joda local dates.
 */
package com.lorritix.info.app.mobilesafe.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fcm.FcmJobService;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.DeviceInfo;
import com.lorritix.info.app.mobilesafe.util.Logger;
import com.knowhowprotector.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaintainanceService extends JobIntentService
{
    public static void enqueueWork(Context context, Intent work)
    {
        // Job id 1 identifies this work to JobIntentService; every enqueue shares it.
        enqueueWork(context, MaintainanceService.class, 1, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if(!MaintainanceService.isMaintenanceDue())
            return;

        if(DeviceInfo.isRestricted())
            AppPreferences.getInstance().decrementAdAwarded();

        Logger.log("Maintainence service called");

        MaintainanceService.updateTrackedDays();
        syncAppList();
        showUsageNotification();

        NotificationHelper.showUsageStatusNotification();

        if(AppUtils.isKnowHowEnabled())
            FcmJobService.scheduleEmail(getApplicationContext());

        AppPreferences.getInstance().isSummaryEnabled();
    }

    public void showUsageNotification()
    {
        if (TextUtils.isEmpty(AppPreferences.getInstance().getLoginId()))
            return;

        int notifyDays=AppPreferences.getInstance().getUsageNotifDays();

        if(notifyDays==0)
            return;

        String desc=null;

        org.joda.time.DateTime now=org.joda.time.DateTime.now();


        // Only 1, 7 and 28 produce a notice. The 1 setting posts on every pass, 7 only on Mondays
        // (Joda day 1), and 28 only on the first day of the month; any other setting returns
        // quietly.
        switch (notifyDays)
        {
            case 1:
                desc=getString(R.string.notif_usage_desc, AppUtils.formatCompactDuration(getUsageSeconds(notifyDays)));
                break;
            case 7:
                if(now.getDayOfWeek()!=1)
                    return;
                desc=getString(R.string.notif_usage_desc, AppUtils.formatCompactDuration(getUsageSeconds(notifyDays)));
                break;
            case 28:
                if(now.getDayOfMonth()!=1)
                    return;
                desc=getString(R.string.notif_usage_desc, AppUtils.formatCompactDuration(getUsageSeconds(notifyDays)));
                break;
            default:
                return;
        }

        NotificationHelper.showDefaultNotification(getUsageTitle(notifyDays),desc);
    }

    long getUsageSeconds(int days)
    {
        int minutes=0;
        switch (days)
        {
            case 1:
                WeightedTag wt= UsageDatabase.getUsageMinutes(AppUtils.getYesterdayDate());
                if(wt.weight==0)
                    return 0;
                // The weight is multiplied by 60, so a weight of 45 gives 2700.
                return (long)(wt.weight * 60);

            case 7:
            case 28:

                // For the 28 setting the window is the number of days since install, not 28.
                if(days==28)
                    days=DeviceInfo.getDaysSinceInstall();

                String startDate= AppUtils.getYesterdayDate();
                org.joda.time.DateTime start=new org.joda.time.DateTime(startDate);
                // Walks back from yesterday one day per step, skipping days with no row. With days
                // 7 it sums yesterday and the six days before it. Each partial sum is truncated to
                // int.
                for(int i=0;i<days;i++)
                {
                    WeightedTag tag= UsageDatabase.getUsageMinutes(startDate);
                    if(tag!=null)
                        minutes=(int)(minutes+tag.weight);
                    start=start.minusDays(1);
                    // Joda's ISO string begins with yyyy-MM-dd, so its first 10 characters form
                    // the date key for the next lookup.
                    startDate=start.toString().substring(0,10);
                }
                return minutes*60;
        }
        return 0;
    }

    String getUsageTitle(int days)
    {
        switch (days)
        {
            case 1:
                return getString(R.string.notif_title_one_day);
            case 7:
                return getString(R.string.notif_title_seven_days);
            case 14:
                return getString(R.string.notif_title_fourteen_days);
            case 28:
                return getString(R.string.notif_title_twenty_eight_days);
        }
        return "";
    }

    public void syncAppList()
    {
        List<RuleMaster> rules= UsageDatabase.getAllRules();
        List<ApplicationInfo> allApps=InstalledApps.getLaunchableApps();

        Set<String> installed=new HashSet<>(allApps.size());

        for(ApplicationInfo info:allApps)
        {
            installed.add(info.packageName);
        }

        for(RuleMaster rule:rules)
        {
            // add returns true only when the package was not among the launchable apps, so usage
            // for packages no longer launchable is deleted. The name is also added to the set, so
            // a second rule for the same package does not delete again.
            if(installed.add(rule.pkgName))
                UsageDatabase.getHelper().deleteUsageForPackage(rule);
        }
    }

    public static boolean isMaintenanceDue()
    {
        int days= getDaysSinceMaintenance();
        return days>=1;
    }

    static int getDaysSinceMaintenance()
    {
        org.joda.time.DateTime now=org.joda.time.DateTime.now();
        String lastMaintenance=AppPreferences.getInstance().getLastMaintenance();

        // With no stored date the result is 0, so isMaintenanceDue stays false until some date has
        // been stored.
        if(TextUtils.isEmpty(lastMaintenance))
            return 0;

        return org.joda.time.Days.daysBetween(parseDate(lastMaintenance).toLocalDate(), now.toLocalDate()).getDays();
    }

    public static void updateTrackedDays()
    {
        int cachedDays=AppPreferences.getInstance().getUsageCacheDays();

        // Non-premium users keep at most 7 days: a larger cached setting is reset and this pass
        // uses 7.
        if(cachedDays>7 && !AppPreferences.getInstance().isPremium())
        {
            AppPreferences.getInstance().resetUsageCache();
            cachedDays=7;
        }

        List<String> usageDates= UsageDatabase.getUsageDates();

        org.joda.time.DateTime now=org.joda.time.DateTime.now();
        // Stamped before the early returns, so the pass counts as done even when nothing is
        // deleted.
        AppPreferences.getInstance().setLastMaintenance(now.toString().substring(0, 10));

        if(usageDates==null || usageDates.size()==0)
            return;

        // Example with cachedDays 7: every date 7 or more days before today is deleted, which
        // leaves today and the six days before it.
        List<String> dates= filterByDays(usageDates, cachedDays);
        if(dates.size()==0)
            return;

        deleteUsageOn(dates);
    }

    private static void deleteUsageOn(List<String> dates)
    {
        for(String day:dates)
        {
            // Each delete holds the helper's monitor, so other code synchronising on the same
            // helper waits until that day's delete finishes.
            synchronized (UsageDatabase.getHelper())
            {
                UsageDatabase.getHelper().deleteUsageByDate(day);
            }
        }
    }

    public static void start(Context context)
    {
        Intent intent=new Intent(context, MaintainanceService.class);
        MaintainanceService.enqueueWork(context, intent);
    }

    // Keeps the dates that lie at least the given number of days before today
    public static List<String> filterByDays(List<String> dates, int days)
    {
        List<String> filtered=new ArrayList<>();

        org.joda.time.DateTime now=org.joda.time.DateTime.now();

        for(String date:dates)
        {
            // Counts whole calendar days between the two local dates, so the time of day plays no
            // part; stored dates are trimmed before parsing.
            if(org.joda.time.Days.daysBetween(parseDate(date.trim()).toLocalDate(), now.toLocalDate()).getDays()>=days)
                filtered.add(date);
        }
        return filtered;
    }

    static org.joda.time.DateTime parseDate(String date) {
        // Parses in the default time zone; text that doesn't parse yields null.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");

        try {
            return new org.joda.time.DateTime(d.parse(date));
        } catch (ParseException e) {
        }
        return null;
    }

}
