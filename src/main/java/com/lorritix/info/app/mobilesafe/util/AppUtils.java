/*
 * Static helpers for a usage-limit feature and for general app chores. The central path is
 * isAllowedNow. It loads a master rule and a list of schedules from UsageDatabase and sends them
 * to isAllowedByRules or isAllowedByTimeRules. Those methods use parseTime, isWithinRange and
 * isLimitReached to test the current clock time and the recorded usage against each rule. The
 * other methods format durations and clock times, build "yyyy-MM-dd" day keys, compare date
 * strings, drop hidden apps from lists, query device state and launch screens. The class keeps no
 * state of its own; all shared data is read from UsageDatabase, InstalledApps and string
 * resources.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.LoginActivity;
import com.lorritix.info.app.mobilesafe.activity.SplashActivity;
import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.knowhowprotector.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Eight chart colours: the first four are built from RGB components and the last four are
     * parsed from hex strings.
     */
    public static final int[] CHART_COLORS = {
            Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(106, 167, 134),
            Color.rgb(53, 194, 209), ColorTemplate.rgb("#2ecc71"), ColorTemplate.rgb("#f1c40f"), ColorTemplate.rgb("#e74c3c"), ColorTemplate.rgb("#3498db")
    };

    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    //Feature checks against the built-in module name
    public static boolean isUsageEnabled() {
        // These three checks look for a case-sensitive substring in a fixed module name, so each
        // result is constant: this one is false, isKnowHowEnabled is false because "knowHow" does
        // not occur, and isProtectorEnabled is true.
        return "protector".contains("usage");
    }

    public static boolean isKnowHowEnabled() {
        return "protector".contains("knowHow");
    }

    public static boolean isProtectorEnabled() {
        return "protector".contains("protector");
    }

    public static void filterByKeys(List<WeightedTag> keys, Map<String, String> filter) {
        // Walks backwards so that removing by index does not shift the items still to be visited;
        // a forward loop would skip the item right after each removal.
        for (int index = keys.size() - 1; index >= 0; index--) {
            WeightedTag key = keys.get(index);
            if (!filter.containsKey(key.label)) {
                keys.remove(index);
            }
        }
    }

    public static boolean launchPackage(Context context, String appPackageName) {
        final PackageManager manager = context.getPackageManager();
        try {
            // The package manager returns null when the package has no launcher entry or is not
            // installed; that case and any exception thrown while starting the activity both come
            // back as false.
            final Intent intent = manager.getLaunchIntentForPackage(appPackageName);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSchedules() {
        return UsageDatabase.getEntries("com.knowhowprotector").size() != 0;
    }

    public static boolean isAllowedNow(long usage) {
        // The master rule decides the default, so without one the answer is always false. With a
        // master rule but no schedules, the master's isAllowed flag is the whole answer.
        RuleMaster master = UsageDatabase.getRuleFor("com.knowhowprotector");
        if (master == null) {
            return false;
        }

        //Load the schedules
        final List<Rule> rules = UsageDatabase.getEntries("com.knowhowprotector");
        if (rules.size() == 0) {
            return master.isAllowed;
        }

        // Allowed by default means every rule must pass: no usage limit reached and the current
        // time inside every BETWEEN window. Blocked by default means the app is allowed only
        // outside all BETWEEN windows.
        if (master.isAllowed) {
            return isAllowedByRules(rules, usage);
        } else {
            return isAllowedByTimeRules(rules);
        }
    }

    /**
     * Returns false as soon as one BETWEEN rule's window contains the current time, and true
     * otherwise, including for an empty list. Rules of other types are ignored here.
     */
    public static boolean isAllowedByTimeRules(List<Rule> rules) {
        for (Rule rule : rules) {
            // The time is read again for each rule, so a loop that runs across a minute boundary
            // can judge later rules against the newer minute.
            org.joda.time.DateTime now = org.joda.time.DateTime.now();
            int[] currentTime = new int[]{now.getHourOfDay(), now.getMinuteOfHour()};
            int[] inputFrom = parseTime(rule.inputA);
            int[] inputTo = parseTime(rule.inputB);

            switch (rule.type) {

                case BETWEEN:
                    if (isWithinRange(currentTime, inputFrom, inputTo)) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Converts each [hour, minute] pair to minutes since midnight and tests strictly between the
     * two ends. For example, with the range 09:00 to 17:00, 17:00 gives 1020, which is not below
     * 1020, so the result is false. A range whose end is not after its start contains no time. Any
     * null argument, such as a parseTime failure, gives false.
     */
    public static boolean isWithinRange(int[] time, int[] range1, int[] range2) {
        if (time == null || range1 == null || range2 == null) {
            return false;
        }

        int minutes = time[0] * 60 + time[1];
        int startRange = range1[0] * 60 + range1[1];
        int endRange = range2[0] * 60 + range2[1];

        return startRange < minutes && minutes < endRange;
    }

    /**
     * Returns false on the first failing rule and true only when all rules pass. An empty list
     * therefore gives true.
     */
    public static boolean isAllowedByRules(List<Rule> rules, long usage) {
        for (Rule rule : rules) {
            org.joda.time.DateTime now = org.joda.time.DateTime.now();
            int[] currentTime = new int[]{now.getHourOfDay(), now.getMinuteOfHour()};
            int[] inputFrom = parseTime(rule.inputA);
            int[] inputTo = parseTime(rule.inputB);

            switch (rule.type) {
                case USAGE:
                    if (isLimitReached(rule, usage)) {
                        return false;
                    }
                    break;

                case BETWEEN:
                    if (!isWithinRange(currentTime, inputFrom, inputTo)) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }


    /**
     * inputA holds the count, inputB the unit (the localized "minutes" or "hours" string) and
     * inputC the period (the localized "day" or "week" string). For example, "2" with the hours
     * unit gives a limit of 120 minutes. An unknown unit gives false, and a non-numeric count
     * throws NumberFormatException from parseInt.
     */
    public static boolean isLimitReached(Rule rule, long usageRemaining) {
        int totalMins = 0;
        if (MobileSafeApp.getAppContext().getString(R.string.string_minutes).equals(rule.inputB)) {
            totalMins = Integer.parseInt(rule.inputA);
        } else if (MobileSafeApp.getAppContext().getString(R.string.string_hours).equals(rule.inputB)) {
            totalMins = Integer.parseInt(rule.inputA) * 60;
        } else {
            return false;
        }
        // Only a positive argument lowers the limit. For example, a 120 minute limit with 30
        // passed in is checked against 90.
        if (usageRemaining > 0) {
            totalMins = (int) (totalMins - usageRemaining);
        }
        // For this app's own package, the stored weight is compared directly as minutes. For other
        // packages, the total from getTotalUsage is divided by 60 before it is compared. The limit
        // counts as reached when usage is equal to or above it.
        if (MobileSafeApp.getAppContext().getString(R.string.string_day).equals(rule.inputC)) {
            if ("com.knowhowprotector".equals(rule.pkgName)) {
                WeightedTag weightedTag = UsageDatabase.getUsageMinutes(getTodayDate());
                if ((int) weightedTag.weight >= totalMins) {
                    return true;
                }
            } else {
                long duration = UsageDatabase.getTotalUsage(rule.pkgName, getTodayDate());
                if ((int) (duration / 60) >= totalMins) {
                    return true;
                }
            }

        } else if (MobileSafeApp.getAppContext().getString(R.string.string_week).equals(rule.inputC)) {
            //Get the right date
            int day = org.joda.time.DateTime.now().dayOfWeek().get();
            // Joda numbers weekdays from Monday as 1 to Sunday as 7. Stepping back by day places
            // the start on the preceding Sunday; for example, a Wednesday (3) goes back three
            // days. On a Sunday the start stays today, so the seven-day window always begins on a
            // Sunday.
            org.joda.time.DateTime date = org.joda.time.DateTime.now();
            org.joda.time.DateTime.now().plusDays(6);
            if (day <= 6) {
                date = org.joda.time.DateTime.now().minusDays(day);
                org.joda.time.DateTime.now().plusDays(6 - day);
            }

            if ("com.knowhowprotector".equals(rule.pkgName)) {
                long total = 0;
                for (int index = 0; index < 7; index++) {
                    // Each day key is the first ten characters of the ISO timestamp, "yyyy-MM-dd",
                    // which is the same form getTodayDate produces.
                    String weekDate = date.plusDays(index).toString().substring(0, 10);
                    WeightedTag weightedTag = UsageDatabase.getUsageMinutes(weekDate);
                    // Days with no stored record are skipped instead of counted as zero.
                    if (weightedTag != null) {
                        total = (long) (total + weightedTag.weight);
                    }
                }
                if (total >= totalMins) {
                    return true;
                }
            } else {
                long total = 0;
                for (int index = 0; index < 7; index++) {
                    String weekDate = date.plusDays(index).toString().substring(0, 10);
                    long duration = UsageDatabase.getTotalUsage(rule.pkgName, weekDate);
                    if (duration > 0) {
                        total += duration;
                    }
                }
                // The weekly seconds are summed first and divided by 60 once, so partial minutes
                // from different days add up before the integer division.
                if (total / 60 >= totalMins) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        // On API 20 and above the screen counts as on if any display is in a state other than
        // STATE_OFF, which includes doze and unknown states. Older versions ask PowerManager
        // instead.
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }

    public static void removeHiddenApps(List<ApplicationInfo> source, boolean isSuperUser) {
        // Removes, for each hidden record, only the first list entry with the same package name,
        // because of the break. A duplicate entry with the same name stays in the list. The list
        // passed in is changed in place.
        List<MenuItem2> hiddenItems = InstalledApps.getAppRecordsForFlag(true);
        for (MenuItem2 item : hiddenItems) {
            for (int i = 0; i < source.size(); i++) {
                ApplicationInfo packageInfo = source.get(i);
                if (item.packageName.equals(packageInfo.packageName)) {
                    source.remove(i);
                    break;
                }
            }
        }
    }

    public static void removeHiddenEntries(List<WeightedTag> source) {
        // Same matching as removeHiddenApps, except that each tag's label is compared with the
        // hidden package name.
        List<MenuItem2> hiddenItems = InstalledApps.getAppRecordsForFlag(true);
        for (MenuItem2 item : hiddenItems) {
            for (int i = 0; i < source.size(); i++) {
                WeightedTag packageInfo = source.get(i);
                if (item.packageName.equals(packageInfo.label)) {
                    source.remove(i);
                    break;
                }
            }
        }
    }

    public static void openLoginScreen(FragmentActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    public static void openSplashScreen(FragmentActivity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
        // The current activity is finished, so pressing back from the splash screen does not
        // return to it; openLoginScreen keeps its caller on the stack.
        activity.finish();
    }

    public static String truncateText(String text, int length) {
        // Text shorter than length is returned unchanged. Otherwise the first length-1 characters
        // are kept and ".." is added, so ("abcdef", 4) gives "abc..". Length 0 or below throws
        // from substring, and so does null text.
        if (text.length() < length) {
            return text;
        } else {
            return text.substring(0, length - 1) + "..";
        }
    }

    /**
     * Sorts in place, ignoring case, and returns the same list. Each label must be non-null.
     */
    public static List<MenuItem2> sortByName(List<MenuItem2> items) {
        // The comparator calls compareToIgnoreCase, so "apple" sorts before "Banana".
        Collections.sort(items, new Comparator<MenuItem2>() {
            @Override
            public int compare(MenuItem2 o1, MenuItem2 o2) {
                return o1.label.compareToIgnoreCase(o2.label);
            }
        });
        return items;
    }

    /**
     * A raw comparator for ISO date strings. Each argument is cast to String, so any other type
     * throws ClassCastException. Each string is parsed by Joda's DateTime constructor, so a string
     * it cannot parse throws IllegalArgumentException.
     */
    public static class AscendingDateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String left = (String) o1;
            String right = (String) o2;
            return compareDates(left, right);
        }

        public int compareDates(String left, String right) {
            org.joda.time.DateTime dt1 = new org.joda.time.DateTime(left);
            org.joda.time.DateTime dt2 = new org.joda.time.DateTime(right);
            return dt1.compareTo(dt2);
        }
    }

    /**
     * Uses the same parsing as AscendingDateComparator but with the operands swapped, so the
     * newest date sorts first.
     */
    public static class DescendingDateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String left = (String) o1;
            String right = (String) o2;
            return compareDates(left, right);
        }

        public int compareDates(String left, String right) {
            org.joda.time.DateTime dt1 = new org.joda.time.DateTime(left);
            org.joda.time.DateTime dt2 = new org.joda.time.DateTime(right);
            return dt2.compareTo(dt1);
        }
    }


    //Manage Extras sent via intent
    public static String getKnowHowExtra(Bundle extras) {
        // The extra is keyed by the app's package name; a missing bundle or a missing key gives
        // null.
        if (extras != null) {
            return extras.getString("com.knowhowprotector", null);
        }
        return null;
    }

    public static boolean getAllowedFlag(Bundle extras) {
        if (extras != null) {
            // A missing bundle or a missing flag both read as false.
            return extras.getBoolean("ISALLOWEDFLAG", false);
        }
        return false;
    }

    /**
     * Takes a 24-hour input. Hours above 12 lose 12 and get " PM", and both fields are padded to
     * two digits, so (13, 5) gives "01:05 PM" and (9, 30) gives "09:30 AM". parseTime reads
     * strings of this shape.
     */
    public static String formatTime12h(int hour, int minutes) {
        String timeLabel = " AM";
        if (hour > 12) {
            hour = hour - 12;
            timeLabel = " PM";
        }
        String time = "";
        if (hour < 10) {
            time = "0" + hour + ":";
        } else {
            time = hour + ":";
        }
        if (minutes < 10) {
            time = time + "0" + minutes;
        } else {
            time = time + minutes;
        }
        time = time + timeLabel;
        return time;
    }

    /**
     * Same conversion as formatTime12h with a padded seconds field added, so (14, 7, 3) gives
     * "02:07:03 PM".
     */
    public static String formatTime12hWithSeconds(int hour, int minutes, int seconds) {
        String timeLabel = " AM";
        if (hour > 12) {
            hour = hour - 12;
            timeLabel = " PM";
        }
        String time = "";
        if (hour < 10) {
            time = "0" + hour + ":";
        } else {
            time = hour + ":";
        }
        if (minutes < 10) {
            time = time + "0" + minutes + ":";
        } else {
            time = time + minutes + ":";
        }
        if (seconds < 10) {
            time = time + "0" + seconds;
        } else {
            time = time + seconds;
        }
        time = time + timeLabel;
        return time;
    }

    /**
     * Expects exactly eight characters, "hh:mm AM" or "hh:mm PM"; any other length gives null.
     * "PM" adds 12 to the hour, so "02:30 PM" becomes {14, 30}. A null string throws
     * NullPointerException at the length check.
     */
    public static int[] parseTime(String in) {
        if (in.length() != 8) {
            return null;
        }

        try {
            int[] out = new int[2];
            out[0] = Integer.valueOf(in.substring(0, 2));
            out[1] = Integer.valueOf(in.substring(3, 5));
            String meridiem = in.substring(6, 8);
            if ("PM".equals(meridiem)) {
                out[0] = out[0] + 12;
            }
            return out;
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logErrorDetail("getStringToTime", in);
            return null;
        }
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds and writes only the non-zero parts.
     * For example, 90061 gives "1 Day(s) 1 Hour(s) 1 Min(s) 1 Sec(s)". Zero gives an empty string.
     */
    public static String formatSeconds(int seconds) {
        int numOfDays = (int) (seconds / 86400);
        int numOfHours = (seconds % 86400) / 3600;
        int numOfMinutes = ((seconds % 86400) % 3600) / 60;
        int numOfSeconds = ((seconds % 86400) % 3600) % 60 % 60;
        StringBuilder formattedValue = new StringBuilder();
        if (numOfDays != 0) {
            formattedValue.append(numOfDays).append(" Day(s) ");
        }
        if (numOfHours != 0) {
            formattedValue.append(numOfHours).append(" Hour(s) ");
        }

        if (numOfMinutes != 0) {
            formattedValue.append(numOfMinutes).append(" Min(s) ");
        }

        if (numOfSeconds != 0) {
            formattedValue.append(numOfSeconds).append(" Sec(s)");
        }

        return formattedValue.toString();
    }

    /**
     * Fields before the first non-zero part are left out, and any zero after it is written as " 0
     * X:". For example, 3665 gives "1 H:1 M:5 S" and 3605 gives "1 H: 0 M:5 S". Zero seconds gives
     * an empty string.
     */
    public static String formatDuration(long seconds) {
        long numOfDays = (long) (seconds / 86400);
        long numOfHours = (seconds % 86400) / 3600;
        long numOfMinutes = ((seconds % 86400) % 3600) / 60;
        long numOfSeconds = ((seconds % 86400) % 3600) % 60 % 60;
        StringBuilder formattedValue = new StringBuilder();
        if (numOfDays != 0) {
            formattedValue.append(numOfDays).append(" D:");
        }
        if (numOfHours != 0) {
            formattedValue.append(numOfHours).append(" H:");
        } else if (formattedValue.length() > 0) {
            formattedValue.append(" 0 H:");
        }

        if (numOfMinutes != 0) {
            formattedValue.append(numOfMinutes).append(" M:");
        } else if (formattedValue.length() > 0) {
            formattedValue.append(" 0 M:");
        }

        if (numOfSeconds != 0) {
            formattedValue.append(numOfSeconds).append(" S");
        } else if (formattedValue.length() > 0) {
            formattedValue.append(" 0 S");
        }

        return formattedValue.toString();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void shareApp(FragmentActivity activity) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_store_link));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.app_store_link));
        activity.startActivity(Intent.createChooser(sharingIntent,activity.getString(R.string.share_via)));
    }

    /**
     * Works at minute precision once the value reaches a minute. For example, 125 gives "2 Mins",
     * dropping 5 seconds, and 3600 gives "1 Hrs: 0 Min". Hours are not folded into days.
     */
    public static String formatLongDuration(long seconds) {

        if (seconds == 0) {
            return "0";
        }
        if (seconds < 60) {
            return seconds + " Sec";
        }

        long numOfHours = seconds / 3600;
        long numOfMinutes = (seconds % 3600) / 60;
        StringBuilder formattedValue = new StringBuilder();

        if (numOfHours != 0) {
            formattedValue.append(numOfHours).append(" Hrs:");
        }

        if (numOfMinutes != 0) {
            formattedValue.append(numOfMinutes).append(" Mins");
        } else if (formattedValue.length() > 0) {
            formattedValue.append(" 0 Min");
        }

        return formattedValue.toString();
    }

    /**
     * Same rules as formatLongDuration with shorter unit labels, so 3720 gives "1 H:2 M".
     */
    public static String formatCompactDuration(long seconds) {

        if (seconds == 0) {
            return "0";
        }
        if (seconds < 60) {
            return seconds + " Sec";
        }

        long numOfHours = seconds / 3600;
        long numOfMinutes = (seconds % 3600) / 60;
        StringBuilder formattedValue = new StringBuilder();

        if (numOfHours != 0) {
            formattedValue.append(numOfHours).append(" H:");
        }

        if (numOfMinutes != 0) {
            formattedValue.append(numOfMinutes).append(" M");
        } else if (formattedValue.length() > 0) {
            formattedValue.append(" 0 M");
        }

        return formattedValue.toString();
    }

    public static String getDayName(Context context, org.joda.time.DateTime date) {
        String[] days = context.getResources().getStringArray(R.array.days_array);
        // Joda's getDayOfWeek runs from 1 to 7, so the array is indexed from 1 and needs an entry
        // at index 7.
        return days[date.getDayOfWeek()];
    }

    public static String getMonthName(Context context, org.joda.time.DateTime date) {
        String[] months = context.getResources().getStringArray(R.array.months_array);
        // getMonthOfYear runs from 1 to 12, so the months array needs an entry at index 12.
        return months[date.getMonthOfYear()];
    }

    public static String getYesterdayDate() {
        return org.joda.time.DateTime.now().minusDays(1).toString().substring(0, 10);
    }

    /**
     * The result is the "yyyy-MM-dd" prefix of the ISO timestamp in the default time zone; the
     * usage tables above are looked up with keys in this form.
     */
    public static String getTodayDate() {
        return org.joda.time.DateTime.now().toString().substring(0, 10);
    }

    //Checks for network
    public static boolean isNetworkConnected(Context context) {
        // Reports connected only when an active network exists and is connected; a network that is
        // only connecting counts as offline.
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
