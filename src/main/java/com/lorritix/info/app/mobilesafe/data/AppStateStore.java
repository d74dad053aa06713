/*
 * Decides, for each package AppService reports, whether it may stay in front, and records usage
 * rows. recordPackage and recordPing both feed the synchronized check, which walks a fixed order:
 * feature switches and sign-in, then the app itself, then home and system UI (which end an
 * allow-once exemption), then the stored rule (created for a new launchable app), then one-app
 * mode, and last the package's rules and alert rules. The result is BlockerActivity,
 * AlertDialogActivity or nothing. shownAlerts lives only in process memory, so a new process can
 * show an alert again.
 */
package com.lorritix.info.app.mobilesafe.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.AlertDialogActivity;
import com.lorritix.info.app.mobilesafe.activity.BlockerActivity;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model.MobileSafeDbHelper;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.Logger;
import com.knowhowprotector.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Writes what the app sees in the foreground and enforces the rules on it. AppService reports
 * every foreground package (recordPackage) and pings the running one every few minutes
 * (recordPing); a package that the protection switch, one-app mode or its rules do not allow
 * gets BlockerActivity on top, and a reached alert rule shows AlertDialogActivity.
 */
public class AppStateStore {

    /**
     * This app's own package, which also names the global rules.
     */
    private static final String OWN_PACKAGE = "com.knowhowprotector";

    private static Executor executor;

    /**
     * Alert rules already shown, keyed by date, package and rule, so each shows once a day.
     */
    private static final Set<String> shownAlerts = new HashSet<>();

    /**
     * One thread for the whole process, so tasks run one at a time in submission order;
     * FcmJobService's mails share it.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

    /**
     * One usage_table row: the start as date "yyyy-MM-dd" and time "Thh:mm:ss.SSS+zz:zz", the
     * duration in seconds.
     */
    public static void recordUsage(String pkg, long startMillis, long endMillis, UsageRecord.Action action) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        // The ISO string splits at index 10: the first ten characters are the date, and the rest
        // starts with the T of the time.
        String start = new org.joda.time.DateTime(startMillis).toString();
        // Whole seconds, truncated: a start at 1000 ms and an end at 62500 ms stores 61.
        UsageDatabase.getHelper().insertUsage(new UsageRecord(pkg, start.substring(0, 10), action,
                start.substring(10), (endMillis - startMillis) / 1000));
    }

    public static void recordPackage(String pkg) {
        check(pkg, 0);
    }

    /**
     * Checks the running package again, counting the minutes of its session that no row holds
     * yet. Runs on AppService's monitor thread, so a failure is only logged.
     */
    public static void recordPing(String pkg, long sessionStartMillis) {
        try {
            // Elapsed minutes truncate: a session begun 450000 ms ago passes 7.
            check(pkg, (System.currentTimeMillis() - sessionStartMillis) / 60000);
        } catch (RuntimeException e) {
            Logger.log(e.getLocalizedMessage());
        }
    }

    /**
     * Saves the hidden flag of each app (title = package); the allowed flag is used only for an
     * app that has no stored rule yet.
     */
    public static void storeApps(List<MenuItem2> apps, boolean hidden, boolean allowed) {
        MobileSafeDbHelper helper = UsageDatabase.getHelper();
        for (MenuItem2 app : apps) {
            // For example, with hidden=true and allowed=false, a new app gets a rule that is not
            // allowed and hidden, while an existing one keeps its allowed flag and only becomes
            // hidden.
            if (UsageDatabase.getRuleFor(app.packageName) == null) {
                helper.insertRuleMaster(new RuleMaster(app.packageName, allowed, hidden));
            } else {
                helper.setHidden(app.packageName, hidden);
            }
        }
    }

    /**
     * Only launchable apps are managed, as on the app list: one seen for the first time gets its
     * stored rule with the default-allowed preference. Keyboards and system dialogs have no
     * launcher and are never blocked.
     */
    private static synchronized void check(String pkg, long usage) {
        Context context = MobileSafeApp.getAppContext();
        AppPreferences prefs = AppPreferences.getInstance(context);

        // Nothing is enforced while protection is off or nobody is signed in.
        if (TextUtils.isEmpty(pkg) || !prefs.isSafeEnabled() || TextUtils.isEmpty(prefs.getLoginId())) {
            return;
        }

        // Own screens, the block page included
        if (OWN_PACKAGE.equals(pkg)) {
            return;
        }

        // Allow once lasts until home or another app comes to the front.
        String exempted = prefs.getEmemptAvailable();
        if (pkg.contains("com.android.systemui") || InstalledApps.getHomePackageName().equals(pkg)) {
            if (exempted != null) {
                prefs.setEmemptAvailable(null);
            }
            return;
        }

        RuleMaster master = UsageDatabase.getRuleFor(pkg);
        // Only launchable packages get a rule created here; others stay without one, and the next
        // test lets them through.
        if (master == null && context.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
            master = new RuleMaster(pkg, prefs.isDefaultAppAllowed(), false);
            UsageDatabase.getHelper().insertRuleMaster(master);
        }
        // The exempted package passes without clearing the exemption, so it keeps passing until
        // another app is checked.
        if (master == null || pkg.equals(exempted)) {
            return;
        }
        if (exempted != null) {
            prefs.setEmemptAvailable(null);
        }

        // One-app mode outranks every rule: any other managed package is blocked, and the chosen
        // one is let through without rule checks.
        String oneApp = prefs.getOneAppMode();
        if (!TextUtils.isEmpty(oneApp)) {
            if (!oneApp.equals(pkg)) {
                start(context, BlockerActivity.class, pkg);
            }
            return;
        }

        // Hidden apps skip their rules, and so does every app while the rules switch is off.
        if (!prefs.areRulesEnabled() || master.isHidden) {
            return;
        }

        List<Rule> rules = UsageDatabase.getEntries(pkg);
        // The global check comes first; an app it blocks never reaches its alert rules.
        if (!AppUtils.isAllowedNow(usage) || !isAllowed(master, rules, usage)) {
            start(context, BlockerActivity.class, pkg);
        } else if (isAlertReached(context, rules, usage)) {
            start(context, AlertDialogActivity.class, pkg);
        }
    }

    /**
     * The package's own rules, read as AppUtils.isAllowedNow reads the global ones.
     */
    private static boolean isAllowed(RuleMaster master, List<Rule> rules, long usage) {
        // With no rules, the stored allowed flag decides alone.
        if (rules.size() == 0) {
            return master.isAllowed;
        }

        if (master.isAllowed) {
            return AppUtils.isAllowedByRules(rules, usage);
        } else {
            return AppUtils.isAllowedByTimeRules(rules);
        }
    }

    /**
     * An alert rule (amount, unit) is reached when today's usage of its package reaches it.
     */
    private static boolean isAlertReached(Context context, List<Rule> rules, long usage) {
        for (Rule rule : rules) {
            if (rule.type != Rule.RuleType.ALERT) {
                continue;
            }

            // Today's date in the key makes the same rule eligible again the next day.
            String key = AppUtils.getTodayDate() + " " + rule.pkgName + " " + rule.toString();
            if (shownAlerts.contains(key)) {
                continue;
            }

            // The alert's amount and unit become a per-day usage limit, so the shared limit check
            // can measure it.
            Rule daily = new Rule(rule.pkgName, Rule.RuleType.USAGE, rule.inputA, rule.inputB,
                    context.getString(R.string.string_day));
            if (AppUtils.isLimitReached(daily, usage)) {
                // Recorded only when reached, so an alert that is not yet due is checked again on
                // later pings; only the first reached alert per check is shown.
                shownAlerts.add(key);
                return true;
            }
        }

        return false;
    }

    private static void start(Context context, Class<?> screen, String pkg) {
        Intent intent = new Intent(context, screen);
        // The extra is keyed by this app's package name and holds the package being blocked or
        // alerted.
        intent.putExtra(OWN_PACKAGE, pkg);
        // The context is the Application, not an Activity, so the new-task flag is needed to start
        // a screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
