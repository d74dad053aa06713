/*
 * Reads rules and usage rows through one MobileSafeDbHelper held in a static field and turns the
 * cursors into models, per-date summaries and ranked lists for display. The helper is created only
 * by the private constructor, which runs through getInstance or getHelper. Several methods read
 * the field directly instead of calling getHelper, so it must already be set when they run.
 * Cursors are closed in finally blocks. initDefaultRules seeds rule masters for launchable apps
 * once, guarded by a preference flag.
 */
package com.lorritix.info.app.mobilesafe.billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Pair;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.model.MobileSafeDbHelper;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.model2.ProgressValue;
import com.lorritix.info.app.mobilesafe.model2.TextPayload;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Static access to the rule and usage data kept by {@link MobileSafeDbHelper}.
 */
public class UsageDatabase {

    private static UsageDatabase instance;
    /**
     * Static so the static query methods can use it. The constructor is its only writer, so it
     * stays null until getInstance or getHelper first runs.
     */
    private static MobileSafeDbHelper helper;
    private Context context;

    private UsageDatabase(Context context) {
        this.context = context;

        helper = new MobileSafeDbHelper(context);
    }

    /**
     * Keeps the context passed on the first call; contexts passed later are ignored.
     */
    public static UsageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UsageDatabase(context);
        }

        return instance;
    }

    public static UsageDatabase getInstance() {
        return getInstance(MobileSafeApp.getAppContext());
    }

    /**
     * Clears the usage cache held in preferences; no database rows are touched.
     */
    public void resetUsageCache() {
        AppPreferences.getInstance(context).resetUsageCache();
    }

    /**
     * Deletes every usage row, rule and master flag; initDefaultRules seeds the masters again once
     * the DB_INIT preference is cleared.
     */
    public void clearData() {
        helper.deleteAllUsage();
        helper.deleteAllRules();
        helper.deleteAllRuleMasters();
    }

    /**
     * Runs only while the DB_INIT preference is unset. It forces the helper into existence, stores
     * this app's own package as allowed and not hidden, then stores one allowed, not-hidden master
     * per launchable app. Finally it sets the flag, so later calls do nothing until clearData's
     * caller resets it.
     */
    public static void initDefaultRules(Context context) {

        if (!AppPreferences.getInstance(context).isDbInit())
        {

            getInstance(context);

            //rule for this app itself
            helper.insertRuleMaster(new RuleMaster("com.knowhowprotector", true, false));

            List<ApplicationInfo> apps = InstalledApps.getLaunchableApps();

	        for (ApplicationInfo app : apps) {
                RuleMaster app_rule = new RuleMaster(app.packageName, true, false);
                // A failing insert for one app is ignored, so the loop continues and the init flag
                // is still set afterwards.
                try {
                    helper.insertRuleMaster(app_rule);
                } catch (Exception e) {

                }
            }

            AppPreferences.getInstance(context).setDbInit();

        }
    }

    /**
     * Creating the instance through the app context is what sets helper, so this works before any
     * explicit getInstance call.
     */
    public static MobileSafeDbHelper getHelper() {
        if (helper == null)
            getInstance(MobileSafeApp.getAppContext());
        return helper;
    }

    public static List<Rule> getEntries(String packageName) {
        List<Rule> rules = new ArrayList<Rule>();

        Cursor cursor = null;

        try {
            cursor = getHelper().queryRules(packageName);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // Stored type codes start at 1, so a stored 1 maps to the first RuleType
                    // constant.
                    Rule rule = new Rule(cursor.getString(0),
                            Rule.RuleType.values()[cursor.getInt(1)-1],  //base zero, compensate
                            cursor.getString(2), cursor.getString(3), cursor.getString(4));

                    rules.add(rule);


                } while (cursor.moveToNext());
            }

        }

        finally
        {
            if(cursor!=null)
                cursor.close();
        }

        return rules;

    }

    /**
     * Returns null when no master row exists for the package. InstalledApps.getAppRecords relies
     * on that null to spot a package it has not seen before.
     */
    public static RuleMaster getRuleFor(String packageName) {

        RuleMaster rule = null;

        Cursor info = null;

        try {
            info = getHelper().queryRuleMaster(packageName);
            if (info != null && info.moveToFirst()) {
                // Only an integer of exactly 1 reads as true; 0, 2 or any other value gives false.
                rule = new RuleMaster(info.getString(0),
                        (info.getInt(1) == 1), (info.getInt(2) == 1));


            }

        }
        finally {
            if (info != null)
                info.close();
        }

        return rule;
    }

    public static List<RuleMaster> getAllRules() {
        List<RuleMaster> rules = new ArrayList<>();

        Cursor info = null;

        try {
            info = getHelper().queryAllRuleMasters();

            if (info != null && info.moveToFirst()) {
                do {

                    RuleMaster rule = new RuleMaster(info.getString(0),
                            (info.getInt(1) == 1), (info.getInt(2) == 1));

                    rules.add(rule);

                } while (info.moveToNext());
            }
        }
        finally {
            if (info != null)
                info.close();
        }

        return rules;

    }

    /**
     * Returns the dates as stored, in query order. getTopStats and getTopUsage sort them
     * afterwards.
     */
    public static List<String> getUsageDates() {
        List<String> list = new ArrayList<String>();
        Cursor c = null;
        try {
            c = getHelper().queryAllUsageDates();
            if (c != null && c.moveToFirst()) {
                do {

                    list.add(c.getString(0));

                } while (c.moveToNext());
            }
        }
        finally {
            if (c != null)
                c.close();
        }

        return list;

    }

    /**
     * Uses helper directly, so getHelper must already have run; getTopStats ensures this through
     * getUsageDates. The counts of ALLOW, EXEMPT and BLOCK rows on the date are each
     * narrowed to int.
     */
    private static TextPayload buildStat(String date) {
        TextPayload stat = new TextPayload(date);


        stat.allowCount = (int) helper.countUsageByAction(date, UsageRecord.Action.ALLOW);
        stat.exemptCount = (int) helper.countUsageByAction(date, UsageRecord.Action.EXEMPT);
        stat.blockCount = (int) helper.countUsageByAction(date, UsageRecord.Action.BLOCK);

        return stat;
    }

    /**
     * Sorts dates oldest first and removes from the front until at most maxDays remain, keeping
     * the newest dates in ascending order. For example, five dates with maxDays 3 keep the last
     * three, and maxDays 0 gives an empty list.
     */
    public static List<TextPayload> getTopStats(int maxDays) {

        List<String> popular = getUsageDates();

        Collections.sort(popular, new AppUtils.AscendingDateComparator());

        while (maxDays < popular.size()) {

            if (popular.size() > maxDays) {
                popular.remove(0);//drop the oldest
            }
        }

        List<TextPayload> colorfulPopular = new ArrayList<TextPayload>(popular.size());

        for (String date : popular) {
            // Each kept date costs three count queries inside buildStat.
            colorfulPopular.add(buildStat(date));
        }

        return colorfulPopular;
    }

    public static long getTotalUsage(String packageName, String date) {

        return getHelper().totalUsageByDateAndPackage(packageName, date);
    }

    /**
     * For each package with rows on the date, a second query sums its usage and the result becomes
     * a weighted tag. The Integer in the pair is the sum across all packages; for example,
     * packages summing 120 and 30 give tags 120 and 30 and a total of 150.
     */
    public static Pair<List<WeightedTag>, Integer> getUsageTotals(String date)
    {
        List<WeightedTag> usage = new ArrayList<WeightedTag>();

        Cursor installedApps = null, totalUsage = null;

        int allUsage = 0;

        try {

            installedApps = helper.queryPackagesByDate(date);

            if (installedApps != null && installedApps.moveToFirst())
            {
                do {

                    String appPackage = installedApps.getString(0);

                    totalUsage = helper.sumUsageByDateAndPackage(appPackage,
                            date);

                    if (totalUsage != null && totalUsage.moveToFirst())
                    {
                        //add package and its total to the list
                        int tagTotal = totalUsage.getInt(0);
                        allUsage += tagTotal;
                        WeightedTag weightedTag = new WeightedTag(appPackage,
                                tagTotal);
                        usage.add(weightedTag);

                    }

                    // Closes each per-package cursor before the next iteration reassigns
                    // totalUsage.
                    totalUsage.close();

                } while (installedApps.moveToNext());
            }

            return Pair.create(usage, allUsage);
        }

        finally {
            if (installedApps != null)
                installedApps.close();
            if (totalUsage != null)
                totalUsage.close();
        }
    }

    /**
     * Row columns are pkgName, startDate, startTime, duration, actionType. Each array holds [0] total
     * duration, [1] ALLOW count, [2] BLOCK count, [3] EXEMPT count. Two ALLOW rows of 30 and 45
     * give {75, 2, 0, 0}.
     */
    public static HashMap<String, Long[]> getUsageSummary(String packageName) {

        Cursor mainInfo = null;

        HashMap<String, Long[]> summaryData = new HashMap<String, Long[]>();

        try {
            mainInfo = getHelper().queryUsageByPackage(packageName);

            if (mainInfo != null && mainInfo.moveToFirst()) {
                do {

                    UsageRecord entry = new UsageRecord(mainInfo.getString(0), mainInfo.getString(1),
                            UsageRecord.Action.values()[mainInfo.getInt(4) - 1], //compensate for base 0
                            mainInfo.getString(2), mainInfo.getLong(3));

                    // Rows are grouped by startDate. The first row for a date starts a zeroed
                    // array, and later rows for that date add to it.
                    Long[] totalDetails = summaryData.get(entry.startDate);

                    if (totalDetails == null) {
                        totalDetails = new Long[] { new Long(0), new Long(0), new Long(0), new Long(0) };
                    }

                    // Duration is added for every row, whatever its action.
                    totalDetails[0] += entry.duration;

                    if (entry.action == UsageRecord.Action.ALLOW) {

                        // The enum value doubles as the array index, so ALLOW 1, BLOCK 2 and
                        // EXEMPT 3 land after the duration slot at index 0.
                        int allowIndex = UsageRecord.Action.ALLOW.getValue();
                        totalDetails[allowIndex] = totalDetails[allowIndex] + 1; //increment!


                    } else if (entry.action == UsageRecord.Action.BLOCK) {

                        int blockIndex = UsageRecord.Action.BLOCK.getValue();
                        totalDetails[blockIndex] = totalDetails[blockIndex] + 1; //increment!

                    } else if (entry.action == UsageRecord.Action.EXEMPT) {

                        int blockIndex = UsageRecord.Action.EXEMPT.getValue();
                        totalDetails[blockIndex] = totalDetails[blockIndex] + 1; //increment

                    }

                    summaryData.put(entry.startDate, totalDetails);

                } while (mainInfo.moveToNext());
            }
        }
        finally {
            if (mainInfo != null)
                mainInfo.close();
        }

        return summaryData;
    }

    /**
     * Returns one package name per row of queryAllPackages, in query order.
     */
    public static List<String> getTrackedPackages() {
        List<String> packages = new ArrayList<String>();
        Cursor stats = null;
        try
        {
            stats = helper.queryAllPackages();
            if (stats != null && stats.moveToFirst()) {

                do
                {
                    packages.add(stats.getString(0));
                }
                while (stats.moveToNext());
            }

        }
        finally {
            if (stats != null)
                stats.close();
        }

        return packages;
    }

    /**
     * Weights each tracked package by the row count from countUsageByPackage and sorts heaviest
     * first; for example, weights 5 and 9 come out as 9, 5.
     */
    public static List<WeightedTag> getRankedUsage() {

        List<WeightedTag> packages = new ArrayList<WeightedTag>();
        Cursor packNames = null , total = null;
        try
        {
            packNames = helper.queryAllPackages();
            if (packNames != null && packNames.moveToFirst()) {

                do {
                    String pack = packNames.getString(0);

                    total = helper.countUsageByPackage(pack);

                    if (total != null && total.moveToFirst())
                    {
                        int tagTotal = total.getInt(0);
                        WeightedTag weightedTag = new WeightedTag(pack, tagTotal);
                        packages.add(weightedTag);
                    }

                    // Each count cursor is closed inside the loop, since the finally block closes
                    // only packNames.
                    total.close();
                } while (packNames.moveToNext());

                Collections.sort(packages, new Comparator<WeightedTag>() {

                    @Override
                    public int compare(WeightedTag o1, WeightedTag o2) {

                        return (int) (o2.weight - o1.weight);
                    }

                });

            }

        }

        finally {
            if (packNames != null)
                packNames.close();
        }

        return packages;
    }

    /**
     * Same ranking as getRankedUsage, but weighted by the summed usage from sumUsageByPackage
     * instead of a row count.
     */
    public static List<WeightedTag> getRankedUsageByTime() {

        List<WeightedTag> packages = new ArrayList<WeightedTag>();
        Cursor packNames = null , total = null;
        try
        {
            packNames = helper.queryAllPackages();
            if (packNames != null && packNames.moveToFirst()) {

                do {
                    String pack = packNames.getString(0);

                    total = helper.sumUsageByPackage(pack);
                    if (total != null && total.moveToFirst())
                    {
                        int tagTotal = total.getInt(0);

                        WeightedTag weightedTag = new WeightedTag(pack, tagTotal);

                        packages.add(weightedTag);
                    }

                    total.close();

                } while (packNames.moveToNext());

                Collections.sort(packages, new Comparator<WeightedTag>() {

                    @Override
                    public int compare(WeightedTag o1, WeightedTag o2) {

                        return (int) (o2.weight - o1.weight);
                    }

                });

            }

        }

        finally {
            if (packNames != null)
                packNames.close();
        }

        return packages;
    }

    /**
     * Returns the date's summed usage unconverted, or null when the query yields no row.
     */
    public static WeightedTag getUsage(String date) {
        Cursor c = null;

        try
        {
            c = helper.sumUsageByDate(date);
            if (c != null && c.moveToFirst()) {

                int tagTotal = c.getInt(0);

                return new WeightedTag(date, tagTotal);
            }

        } finally {
            c.close();
        }

        return null;
    }

    /**
     * Same query as getUsage, but the sum is divided by 60 using integer division, so 150 becomes
     * 2 and anything under 60 becomes 0.
     */
    public static WeightedTag getUsageMinutes(String date) {
        Cursor c = null;

        try
        {
            c = helper.sumUsageByDate(date);
            if (c != null && c.moveToFirst()) {

                int tagTotal = c.getInt(0) / 60; //total in minutes

                return new WeightedTag(date, tagTotal);
            }
        } finally {
            c.close();
        }

        return null;
    }

    /**
     * Sorts dates newest first and trims from the end to at most maxResults. It then converts each
     * date's summed usage with the same integer division by 60 as getUsageMinutes. A date whose
     * sum query returns no row is left out.
     */
    public static List<WeightedTag> getTopUsage(int maxResults) {

        List<String> popular = getUsageDates();

        Collections.sort(popular, new AppUtils.DescendingDateComparator());

        while (popular.size() > maxResults) {

            if (popular.size() > maxResults)
                popular.remove(popular.size()-1);//drop the last
        }

        List<WeightedTag> colorfulPopular = new ArrayList<WeightedTag>();

        if (popular != null) {
            for (String date : popular) {
                Cursor val = null;
                WeightedTag tag;
                try {
                    val = helper.sumUsageByDate(date);
                    if (val != null && val.moveToFirst()) {
                        int tagTotal = val.getInt(0);
                        tagTotal /= 60;

                        tag = new WeightedTag(date, tagTotal);
                        colorfulPopular.add(tag);
                    }
                } finally {
                    val.close();
                }
            }
        }



        return colorfulPopular;
    }

    /**
     * Sums usage per hour by matching the start-time prefixes T00 to T23 and emits a ProgressValue
     * of the hour index and sum/60. hourIndex advances for every hour, so an hour whose query
     * yields no row leaves a gap rather than shifting later hours. An exception stops the loop,
     * and the hours read so far are returned.
     */
    public static List<ProgressValue> getHourlyUsage(String date) {
        final String[] hourly = new String[] { "T00", "T01", "T02", "T03", "T04", "T05", "T06", "T07",
                "T08", "T09", "T10", "T11", "T12", "T13", "T14", "T15", "T16", "T17",
                "T18", "T19", "T20", "T21", "T22", "T23" };

        List<ProgressValue> entries = new ArrayList<ProgressValue>();

        Cursor val = null;

        int hourIndex = 0;

        try {

            for (String hour : hourly) {
                val = helper.sumUsageByDateAndTimePrefix(date, hour);

                if (val != null && val.moveToFirst()) {
                    int tagTotal = val.getInt(0);

                    ProgressValue tag = new ProgressValue(hourIndex,
                           tagTotal == 0 ? 0.0f: tagTotal / 60f);
                    entries.add(tag);
                }

                val.close();

                hourIndex++;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (val != null)
                val.close();
        }

        return entries;
    }

}
