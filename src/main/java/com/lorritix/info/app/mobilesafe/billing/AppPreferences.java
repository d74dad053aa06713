/*
 * Keeps the app's saved settings and account state behind one lazily created shared instance. It
 * reads and writes two separate stores: the private "mobile_safe_prefs" file holds account, lock,
 * onboarding and subscription state, and the default shared preferences hold the values behind the
 * settings keys plus the SAFE_ENABLED, SUMMARY_ENABLED and RULES_ENABLED flags. Every getter
 * rereads its store on each call, so nothing is cached here, and every setter uses commit(), which
 * writes synchronously before returning. Premium status combines the stored subscription flag with
 * an ad-award counter that rises by one and drops by four. Callers get the object through
 * getInstance, which binds it to the first context it receives.
 */
package com.lorritix.info.app.mobilesafe.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceManager;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.util.AppUtils;

/**
 * All methods read through the context captured when the single instance was built, so the first
 * getInstance call must supply a usable context.
 */
public class AppPreferences {
    /**
     * Created on the first getInstance call and never replaced, so later calls with a different
     * context still get the object holding the first one.
     */
    private static AppPreferences instance;

    /**
     * Keys in these upper-case constants live in the "mobile_safe_prefs" file, except
     * SAFE_ENABLED, SUMMARY_ENABLED and RULES_ENABLED, which the methods below read and write in
     * the default preferences; moving a key to the other store would hide values already saved
     * under it.
     */
    private final String PASSWORD_PREF = "PASSWORD_PREF";
    private final String DB_INIT = "DB_INIT";
    private final String TERMS_SHOWN = "TERMS_SHOWN";
    private final String ONE_APP_MODE = "ONE_APP_MODE";
    private final String SAFE_ENABLED = "SAFE_ENABLED";
    private final String SUMMARY_ENABLED = "SUMMARY_ENABLED";
    private final String RULES_ENABLED = "RULES_ENABLED";
    private final String EMEMPT_AVAILABLE = "EMEMPT_AVAILABLE";
    private final String IS_LOGGED = "IS_LOGGED";
    private final String IS_ONBOARDED = "IS_ONBOARDED";
    private final String LAST_MAINTAINANCE = "LAST_MAINTAINANCE";
    private final String LOGGED_USERNAME = "LOGGED_USERNAME";
    private final String LOGGED_USERNAMELAST = "LOGGED_USERNAMELAST";
    private final String LOGGED_USEREMAIL = "LOGGED_USEREMAIL";
    private final String LOGIN_ID = "LOGIN_ID";
    private final String PWD_RETRY = "PWD_RETRY";
    private final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
    private final String LAST_LOCK_TIME = "LAST_LOCK_TIME";
    private final String LAST_USELOG = "LAST_USELOG";
    private final String TUTORIAL_SHOWN = "TUTORIAL_SHOWN";
    private final String IS_SUBSCRIBED = "IS_SUBSCRIBED";
    private final String INSTALL_DATE = "INSTALL_DATE";
    private final String ADMIN_ENABLED = "ADMIN_ENABLED";
    private final String SERVICE_CHECK_API_RESPONSE = "SERVICE_CHECK_API_RESPONSE";
    private final String SERVICE_CHECK_API_INVOKE_DATE = "SERVICE_CHECK_API_INVOKE_DATE";

    /**
     * Keys for values kept in the default shared preferences; some hold numbers stored as strings,
     * which the day and count getters parse.
     */
    private final String fingerprint = "settings_fingerprint";
    private final String blockingMessage = "settings_blocking_message";
    private final String usageCache = "settings_usage_cache";
    private final String usageNotif = "settings_usage_notif";
    private final String ongoingUsage = "settings_ongoing_usage";
    private final String mostUsedNotification = "settings_most_used_notification";
    private final String defaultAppAllow = "settings_default_app_allow";
    private final String allowOnce = "settings_allow_once";
    private final String logout = "settings_logout";
    private final String passcodeEnabled = "settings_passcode_enabled";
    private final String notificationEmail = "settings_notification_email";
    private final String emailNotif = "settings_email_notif";

    /**
     * Used for every preference lookup and for the package manager in getAppVersion.
     */
    Context context;

    private AppPreferences() {
    }

    private AppPreferences(Context ctx) {
        context = ctx;
    }

    /**
     * Returns null until a language has been stored under "settings_lang_pref".
     */
    public String getLanguage() {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("settings_lang_pref", null);
        return language;
    }

    /**
     * The value is stored as a string, so it is parsed here. A missing key yields the default "7".
     * An unparsable value such as "abc" throws, is overwritten with "7", and the method returns 7,
     * so the next read succeeds without reaching the catch.
     */
    public int getUsageCacheDays() {
        String dayCount = PreferenceManager.getDefaultSharedPreferences(context).getString(usageCache, "7");
        try {
            return Integer.valueOf(dayCount);
        }catch (Exception e){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(usageCache, "7").commit();
            return Integer.valueOf("7");
        }
    }

    /**
     * A stored count of zero or below, including the 0 that getAdAwarded returns for a missing or
     * non-int value, restarts at 1; otherwise it rises by one. Going from 3 to 4 is the step that
     * makes isPremium true for an unsubscribed user.
     */
    public void incrementAdAwarded() {
        int adAwardedCount = getAdAwarded();

        // Increment the award count by one
        if (adAwardedCount > 0) {
            adAwardedCount++;
        } else {
            adAwardedCount = 1;
        }

        // Save the new ad award count
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("settings_ad_awarded", adAwardedCount)
                .commit();
    }

    /**
     * Subscribers never lose awards. For everyone else the count drops by four and is clamped at
     * zero: 6 becomes 2 and 3 becomes 0. One call after reaching the premium threshold of 4
     * therefore takes an unsubscribed user back below it.
     */
    public void decrementAdAwarded() {
        if(isSubscribed()){
            return;
        }

        int adAwardedCount = getAdAwarded();

        // Decrement the award count by four, not below zero
        if (adAwardedCount > 4) {
            adAwardedCount = adAwardedCount - 4;
        } else {
            adAwardedCount = 0;
        }

        // Save the new ad award count
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("settings_ad_awarded", adAwardedCount)
                .commit();
    }

    /**
     * Reads the same "settings_ad_awarded" int that the increment and decrement methods write.
     */
    public int getAdAwarded(){
        int adAwardedCount = 0;
        try{
            adAwardedCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("settings_ad_awarded", 0);
        }catch (ClassCastException e){
            // stored value is not an int, fall back to 0
        }
        return adAwardedCount;
    }

    /**
     * Writes the same "7" default that getUsageCacheDays falls back to.
     */
    public void resetUsageCache(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(usageCache, "7").commit();
    }

    /**
     * Follows the same parse-or-reset rule as getUsageCacheDays, with its own key and the same
     * default of 7.
     */
    public int getUsageNotifDays() {
        String dayCount = PreferenceManager.getDefaultSharedPreferences(context).getString(usageNotif, "7");
        try {
            return Integer.valueOf(dayCount);
        }catch (Exception e){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(usageNotif, "7").commit();
            return Integer.valueOf("7");
        }
    }

    /**
     * Parsed from a string like the day counts, but the default and reset value is 0: a missing
     * key returns 0 and a malformed one is rewritten to "0".
     */
    public int getEmailNotifCount() {
        String count = PreferenceManager.getDefaultSharedPreferences(context).getString(emailNotif, "0");
        try {
            return Integer.valueOf(count);
        }catch (Exception e){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(emailNotif, "0").commit();
            return Integer.valueOf("0");
        }
    }

    public void resetEmailNotif(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(emailNotif, "0").commit();
    }

    /**
     * True when the subscription flag is set or at least four ads have been awarded; a count of 3
     * with no subscription gives false. Unlike isSubscribed, this result changes as awards are
     * added or removed.
     */
    public boolean isPremium(){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getBoolean(IS_SUBSCRIBED, false) || getAdAwarded() >= 4;
    }

    /**
     * Reads only the stored flag. decrementAdAwarded checks this, not isPremium, so users who are
     * premium through awards still lose points.
     */
    public boolean isSubscribed(){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getBoolean(IS_SUBSCRIBED, false);
    }

    public void setSubscribed(boolean isSubscribed){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putBoolean(IS_SUBSCRIBED, isSubscribed).commit();
    }

    /**
     * With nothing stored this reads as enabled, and setPassword also forces it on after saving a
     * password.
     */
    public boolean isPasscodeEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(passcodeEnabled, true);   //default is enabled
    }

    public void setPasscodeEnabled(boolean isPasscodeEnabled){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(passcodeEnabled, isPasscodeEnabled).commit();
    }

    /**
     * Stores whatever long the caller passes; getLastLockTime returns 0 when nothing has been
     * saved yet.
     */
    public void setLastLockTime(long time){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putLong(LAST_LOCK_TIME, time).commit();
    }

    public long getLastLockTime(){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getLong(LAST_LOCK_TIME, 0);
    }

    public void setAdminEnabled(boolean isAdminEnabled){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putBoolean(ADMIN_ENABLED, isAdminEnabled).commit();
    }

    /**
     * Returns 0 until a count is stored. This class never changes the count by itself; callers set
     * it through setPwdRetry.
     */
    public int getPwdRetry(){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getInt(PWD_RETRY, 0);
    }

    public void setPwdRetry(int count){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putInt(PWD_RETRY, count).commit();
    }

    public boolean isDefaultAppAllowed(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(defaultAppAllow, true);   //default is enabled
    }

    public boolean isAllowOnce(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(allowOnce, true);   //default is enabled
    }

    /**
     * These two default to off, while the default-app and allow-once flags above default to on;
     * each reads only its own settings key.
     */
    public boolean isOngoingUsage(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ongoingUsage, false);   //default is disabled
    }

    public boolean isMostUsedNotification(){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(mostUsedNotification, false);   //default is disabled
    }

    /**
     * The tutorial and setup flags both default to false, so on a fresh install both read as not
     * yet done.
     */
    public boolean isTutorialShown(){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getBoolean(TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean tutorialShown){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putBoolean(TUTORIAL_SHOWN, tutorialShown).commit();
    }

    public void setSetupCompleted(boolean onboarded){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putBoolean(IS_ONBOARDED, onboarded).commit();
    }

    public boolean isSetupCompleted(){
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getBoolean(IS_ONBOARDED, false);
    }

    /**
     * The installed version as "name (code)", for example "2.7 (42)"; empty if it cannot be read.
     */
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Joins the three stored account strings with ", ". Any value never set appears as the text
     * "null"; for example, only a username "u1" gives "u1, null, null".
     */
    public String getUserDetails() {
        return getLoggedUsername() + ", " + getLoggedUserEmail() + ", " + getLoginId();
    }

    /**
     * The settings that decide what the app does, on one line for a support mail.
     */
    public String getStatusDetails() {
        // Calling this is not read-only. getUsageCacheDays rewrites its key to "7" when the stored
        // value does not parse. areRulesEnabled reports false whenever AppUtils.isUsageEnabled()
        // is true, whatever flag is stored.
        return "safe=" + isSafeEnabled()
                + ", rules=" + areRulesEnabled()
                + ", premium=" + isPremium()
                + ", subscribed=" + isSubscribed()
                + ", points=" + getAdAwarded()
                + ", oneApp=" + getOneAppMode()
                + ", passcode=" + isPasscodeEnabled()
                + ", fingerprint=" + isFingerprintEnabled()
                + ", cacheDays=" + getUsageCacheDays()
                + ", lang=" + getLanguage()
                + ", tutorial=" + isTutorialShown()
                + ", terms=" + isTermsShown();
    }

    /**
     * Returns false without reading the stored flag whenever AppUtils.isUsageEnabled() is true.
     * Otherwise it returns RULES_ENABLED from the default preferences, which is true when never
     * set. setRulesEnabled writes that flag but cannot override the first check.
     */
    public boolean areRulesEnabled() {
        if(AppUtils.isUsageEnabled()){
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RULES_ENABLED, true);
    }

    public void setRulesEnabled(boolean rulesEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RULES_ENABLED, rulesEnabled).commit();
    }

    public boolean isLogged() {
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getBoolean(IS_LOGGED, false);
    }

    public void setLogged(boolean logged) {
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putBoolean(IS_LOGGED, logged).commit();
    }

    /**
     * Stored and returned as an opaque string; null until setLastMaintenance is first called.
     */
    public String getLastMaintenance() {
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        return settings.getString(LAST_MAINTAINANCE, null);
    }

    public void setLastMaintenance(String lastMaintenance) {
        SharedPreferences settings = context.getSharedPreferences("mobile_safe_prefs", 0);
        settings.edit().putString(LAST_MAINTAINANCE, lastMaintenance).commit();
    }


    /**
     * SUMMARY_ENABLED and SAFE_ENABLED use upper-case keys yet live in the default preferences,
     * and both read as true until set.
     */
    public boolean isSummaryEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SUMMARY_ENABLED, true);
    }

    public void setSummaryEnabled(boolean isEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SUMMARY_ENABLED, isEnabled).commit();
    }

    public boolean isSafeEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SAFE_ENABLED, true);
    }

    public void setSafeEnabled(boolean isEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SAFE_ENABLED, isEnabled).commit();
    }

    /**
     * This and getNotificationEmail return null when nothing has been set, so callers must handle
     * null.
     */
    public String getBlockingMessage() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(blockingMessage, null);
    }

    public String getNotificationEmail() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(notificationEmail, null);
    }

    /**
     * Putting null through the editor removes the key, so getNotificationEmail afterwards returns
     * its null default.
     */
    public void clearNotificationEmail() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(notificationEmail, null).commit();
    }

    public boolean isFingerprintEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(fingerprint, false);
    }

    /**
     * Only switches fingerprint off; this class has no matching method that turns it on.
     */
    public void disableFingerprint() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(fingerprint, false).commit();
    }

    /**
     * Uses the application-wide context from MobileSafeApp, so callers without a context get the
     * same instance.
     */
    public static AppPreferences getInstance() {
        return getInstance(MobileSafeApp.getContext());
    }

    /**
     * Lazy singleton: the context argument is used only on the first call and ignored after that.
     */
    public static AppPreferences getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppPreferences(ctx);
        }

        return instance;
    }

    public boolean isTermsShown() {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        return sharedPref.getBoolean(TERMS_SHOWN, false);
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it again.
     */
    public void acceptTerms() {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(TERMS_SHOWN, true);
        editor.commit();
    }

    public boolean isDbInit() {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        return sharedPref.getBoolean(DB_INIT, false);
    }

    /**
     * setDbInit and clearDbInit are the only writers of DB_INIT here, so isDbInit is false until
     * the first setDbInit and false again after clearDbInit.
     */
    public void setDbInit() {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(DB_INIT, true);
        editor.commit();
    }

    public void clearDbInit() {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(DB_INIT, false);
        editor.commit();
    }


    public void setLoggedUsernameLast(String loggedUsernameLast) {
        putString(LOGGED_USERNAMELAST, loggedUsernameLast);
    }

    public String getLoggedUserEmail() {
        return getString(LOGGED_USEREMAIL);
    }

    public void setLoggedUserEmail(String loggedUserEmail) {
        putString(LOGGED_USEREMAIL, loggedUserEmail);
    }

    public String getLoggedUsername() {
        return getString(LOGGED_USERNAME);
    }

    public void setLoggedUsername(String loggedUsername) {
        putString(LOGGED_USERNAME, loggedUsername);
    }

    public String getLoginId() {
        return getString(LOGIN_ID);
    }

    public void setLoginId(String loginId) {
        putString(LOGIN_ID, loginId);
    }

    public String getEmemptAvailable() {
        return getString(EMEMPT_AVAILABLE);
    }

    public void setEmemptAvailable(String ememptAvailable) {
        putString(EMEMPT_AVAILABLE, ememptAvailable);
    }

    /**
     * Kept as a string and null when unset; getStatusDetails prints it as is.
     */
    public String getOneAppMode() {
        return getString(ONE_APP_MODE);
    }

    public void setOneAppMode(String oneAppModeValue) {
        putString(ONE_APP_MODE, oneAppModeValue);
    }

    /**
     * Shared by the account and mode accessors. It always reads "mobile_safe_prefs", never the
     * default preferences, and returns null for a missing key.
     */
    private String getString(String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        return sharedPref.getString(key, null);
    }

    /**
     * Commits synchronously; a null value removes the key rather than storing null.
     */
    private void putString(String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("mobile_safe_prefs", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Saves the password first and then turns the passcode flag on, so this call never leaves a
     * stored password with the passcode switched off.
     */
    public void setPassword(String newPassword) {
        putString(PASSWORD_PREF, newPassword);
        setPasscodeEnabled(true);
    }

    /**
     * Null until setPassword has been called.
     */
    public String getPassword() {
        return getString(PASSWORD_PREF);
    }

}
