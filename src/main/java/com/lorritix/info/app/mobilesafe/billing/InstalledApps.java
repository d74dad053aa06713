/*
 * Queries the package manager for installed and launchable apps and turns them into labels, icons
 * and menu rows. getLaunchableApps is the base list that the label lookups, getApplicationInfo and
 * getAppRecords scan again on each call. getAppRecords also joins each app with its stored rule
 * from UsageDatabase and inserts a rule for any package not yet stored, so listing apps writes to
 * the database. Most methods share one static PackageManager taken from the app context.
 */
package com.lorritix.info.app.mobilesafe.billing;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstalledApps {

    /**
     * Read once when the class loads, so MobileSafeApp's context must already exist before any
     * member of this class is touched.
     */
    private static PackageManager packageManager = MobileSafeApp.getAppContext().getPackageManager();

    /**
     * Resolves which activity answers the home intent and returns its package. It returns "" when
     * nothing resolves, when any link in the info chain is null, or when the lookup throws, so
     * callers can compare with equals without a null check.
     */
    public static String getHomePackageName() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        try {
            final ResolveInfo info = packageManager.resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (info == null || info.activityInfo == null
                    || info.activityInfo.applicationInfo == null
                    || info.activityInfo.applicationInfo.packageName == null) {
                return "";
            }
            return info.activityInfo.applicationInfo.packageName;
        } catch (RuntimeException unchained) {
            return "";
        }
    }

    /**
     * Returns null instead of throwing when the package is not installed or the icon lookup fails
     * in any other way.
     */
    public static Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            icon = MobileSafeApp.getAppContext().getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
        }
        return icon;
    }



    /**
     * Lists launchable apps except the home app. A package with a stored rule is listed only when
     * its isHidden equals the flag. A package seen for the first time gets a stored rule using the
     * default-allowed preference and hidden false, so it is listed only when the flag is false.
     */
    public static List<MenuItem2> getAppRecords(boolean hidden) {
        List<ApplicationInfo> applications = getLaunchableApps();
        List<MenuItem2> apps = new ArrayList<>(applications.size());
        String homePackageName = InstalledApps.getHomePackageName();

        for (ApplicationInfo entry: applications) {
            if (homePackageName.equals(entry.packageName)) continue; //Skip home package

            RuleMaster rule_master = UsageDatabase.getRuleFor(entry.packageName);

            if (rule_master != null) {
                if (rule_master.isHidden != hidden) {
                    continue;
                }
                else {
                    // The row's allowed flag comes from the stored rule, not from the default
                    // preference.
                    apps.add(new MenuItem2(entry.packageName, getAppLabel(entry), null, rule_master.isAllowed));
                }
            } else {
                if (!TextUtils.isEmpty(entry.packageName)) {
                    RuleMaster rule_master_new = new RuleMaster(entry.packageName,
                            AppPreferences.getInstance().isDefaultAppAllowed(), false);
                    // The rule is stored before the hidden check, so even a call with hidden true
                    // records every new package. A later call then finds it as a stored rule with
                    // isHidden false.
                    UsageDatabase.getHelper().insertRuleMaster(rule_master_new);

                    if (hidden) continue; // a new app is not hidden
                    apps.add(new MenuItem2(entry.packageName, getAppLabel(entry), null, AppPreferences.getInstance().isDefaultAppAllowed()));

                }
            }

        }

        return AppUtils.sortByName(apps);
    }

    public static List<MenuItem2> getAppRecordsForFlag(boolean hidden) {

        return getAppRecords(hidden);

    }

    /**
     * Keeps only apps for which the package manager returns a launch intent. Order follows
     * getInstalledApplications, and each app costs a launch-intent lookup.
     */
    public static List<ApplicationInfo> getLaunchableApps() {
        List<ApplicationInfo> apps = new ArrayList<>();

        // Scan the apps, and if there's a launchable activity, add it to our list
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            Intent intent = packageManager.getLaunchIntentForPackage(info.packageName);

            if (intent != null) {
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null)
                    apps.add(info);
            }

        }

        return apps;
    }

    public static List<ApplicationInfo> getInstalledApps() {
        return packageManager.getInstalledApplications(0);
    }

    private static String getAppLabel(ApplicationInfo appInfo){
        return packageManager.getApplicationLabel(appInfo).toString();
    }

    /**
     * Get the {@link android.graphics.drawable.Drawable} of an app by its {@link android.content.pm.ApplicationInfo}
     * @param appInfo - Application info object
     * @return the app icon
     */
    public static Drawable getAppIcon(ApplicationInfo appInfo){
        return packageManager.getApplicationIcon(appInfo);
    }

    /**
     * Rebuilds and scans the launchable list on every call. Returns null when the package is not
     * installed or has no launch intent.
     */
    public static String getAppLabelForPackage(String packageName) {

        for (ApplicationInfo appInfo : getLaunchableApps()) {
            if (appInfo.packageName.equals(packageName)) {
                return getAppLabel(appInfo);
            }
        }

        return null;
    }

    /**
     * Unlike getInstalledAppLabels, only apps that have a launch intent are included. Keys are
     * package names.
     */
    public static HashMap<String,String> getLaunchableAppLabels() {
        HashMap<String,String> app_labels = new HashMap<String,String>();
        for (ApplicationInfo appInfo : getLaunchableApps()) {
            app_labels.put(appInfo.packageName, getAppLabel(appInfo));
        }

        return app_labels;
    }

    /**
     * Covers every installed package, including ones with no launcher entry.
     */
    public static HashMap<String,String> getInstalledAppLabels() {
        HashMap<String,String> app_labels = new HashMap<String,String>();
        for (ApplicationInfo appInfo: getInstalledApps()) {
            app_labels.put(appInfo.packageName, getAppLabel(appInfo));
        }

        return app_labels;
    }

    /**
     * Rescans the launchable apps on each call. Gives null for an installed package that has no
     * launch intent.
     */
    public static ApplicationInfo getApplicationInfo(String packageName) {
        for (ApplicationInfo appInfo : getLaunchableApps()) {
            if (appInfo.packageName.equals(packageName)) {
                return appInfo;
            }
        }

        return null;
    }

}
