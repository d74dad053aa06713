package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Patterns;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.activity.SplashActivity;
import com.lorritix.info.app.mobilesafe.b.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.LocaleUtils;
import com.lorritix.info.app.mobilesafe.billing.NotificationHelper;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.SyncHelper;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.lorritix.info.app.mobilesafe.service.MaintainanceService;
import com.knowhowprotector.R;

/**
 * Settings screen
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    AppPreferences settings;
    boolean isRestrictedBuild = AppUtils.isUsageEnabled();


    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
     setPreferencesFromResource(R.xml.preferences, s);
        settings = AppPreferences.getInstance();
        if (AppUtils.isUsageEnabled()) {
            PreferenceScreen root = (PreferenceScreen) a("pref_screen");
            root.e(a("key_config"));

            PreferenceCategory appScreen = (PreferenceCategory) root.b("key_feature");
            appScreen.e(a("settings_blocking_message"));
            a("settings_subscribe").b(false);

            appScreen.e(a("settings_email_notif"));
            appScreen.e(a("settings_notification_email"));

            PreferenceCategory appSetting = (PreferenceCategory) root.b("key_app_settings");
            appSetting.e(a("settings_allow_once"));
            appSetting.e(a("settings_default_app_allow"));
        }
    }

    @Override
    public void D() {
        super.D();

        s().setTitle(a(R.string.settings_title));

        initPreferences();
    }

    private void initPreferences() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MobileSafeApp.getAppContext());
        sp.registerOnSharedPreferenceChangeListener(this);

        if (!isRestrictedBuild) {
            AppPreferences.getInstance().setSafeEnabled(
                    UiUtils.isAccessibilityServiceEnabled(q())
                            && AppPreferences.getInstance().isSafeEnabled());

            final Preference blockingMessage = a("settings_blocking_message");
            blockingMessage.a(settings.isPremium());
            if (settings.isPremium()) {
                blockingMessage.a(
                        TextUtils.isEmpty(settings.getBlockingMessage())
                                ? a(R.string.label_not_Set)
                                : AppUtils.truncateText(settings.getBlockingMessage(), 25));
            } else {
                blockingMessage.a(a(R.string.label_ask_subscription));
            }

            blockingMessage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String str = (String) newValue;
                    blockingMessage.a(TextUtils.isEmpty(str)
                            ? a(R.string.label_not_Set) : AppUtils.truncateText(str, 25));
                    return true;
                }
            });

            final ListPreference emailNotif = (ListPreference) a("settings_email_notif");
            emailNotif.a(settings.isPremium());
            if ((AppUtils.isProtectorEnabled()) || isRestrictedBuild) {
                emailNotif.b(false);
            }

            final Preference notificationEmail = a("settings_notification_email");
            notificationEmail.a(settings.isPremium());
            if (settings.isPremium()) {
                notificationEmail.a(
                        TextUtils.isEmpty(settings.getNotificationEmail())
                                ? a(R.string.label_not_Set)
                                : settings.getNotificationEmail());
            } else {
                notificationEmail.a(a(R.string.label_ask_subscription));
            }

            notificationEmail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String str = (String) newValue;
                    boolean returnValue = true;
                    if (!isValidEmail(str)) {
                        returnValue = false;
                    } else {
                        notificationEmail.a(TextUtils.isEmpty(str)
                                ? a(R.string.label_not_Set)
                                : str);
                    }
                    return returnValue;
                }
            });

            Preference subscribe = a("settings_subscribe");
            if (AppUtils.isProtectorEnabled() || AppUtils.isUsageEnabled()) {
                subscribe.b(false);
            } else {
                String label = a(
                        AppPreferences.getInstance().isPremium() ? R.string.label_subscribed
                                : R.string.label_notsubscribed);
                subscribe.a(label);
                subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        UiUtils.showFragment(s(), new InAppPurchaseFragment());
                        return true;
                    }

                });
            }

            final CheckBoxPreference safeEnabled = (CheckBoxPreference) a("SAFE_ENABLED");
            safeEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onSafeEnabledChanged(safeEnabled);
                    return true;
                }
            });

            final CheckBoxPreference rulesEnabled = (CheckBoxPreference) a("RULES_ENABLED");
            rulesEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    if (AppUtils.hasSchedules()) {
                        UiUtils.showDialog(s(),
                                a(R.string.settings_safe_rule_configured_title),
                                a(R.string.settings_safe_rule_configured_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UsageDatabase.getHelper().clearForPackage("com.knowhowprotector");
                                        AppPreferences.getInstance()
                                                .setRulesEnabled(((Boolean) newValue).booleanValue());
                                        rulesEnabled.f(((Boolean) newValue).booleanValue());
                                    }
                                },
                                false, null, null,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPreferences.getInstance().setRulesEnabled(
                                                !((Boolean) newValue).booleanValue());
                                        rulesEnabled.f(!((Boolean) newValue).booleanValue());
                                    }
                                });
                        return false;
                    }
                    return true;
                }
            });

        }
        Preference about = a("settings_about");
        about.a("Version: 2.7 (42)");

        ListPreference langPref = (ListPreference) a("settings_lang_pref");
        if (Build.VERSION.SDK_INT < 17) {
            langPref.b(false);
        } else {
            langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LocaleUtils.setAppLocale(q(), (String) newValue);
                    s().startActivity(new Intent(q(), SplashActivity.class));
                    s().finish();
                    return true;
                }
            });
        }

        Preference logout = a("settings_logout");
        logout.a(AppPreferences.getInstance().getLoggedUsername());
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UiUtils.showDialog(s(), a(R.string.logout_title),
                        a(R.string.logout_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncHelper.syncAndFinish((BaseActivity) s());
                                AnalyticsTracker.getInstance().logAction("menu_logout_click");
                            }
                        });
                return true;
            }
        });

        Preference fingerprint = a("settings_fingerprint");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprint.b(true);
        } else {
            fingerprint.b(false);
        }

        final ListPreference usageCache = (ListPreference) a("settings_usage_cache");
        usageCache.a(usageCache.p());
        usageCache.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean returnValue = true;
                String str = (String) newValue;
                int value = Integer.valueOf(str).intValue();
                if (value > 7) {
                    if (!settings.isPremium()) {
                        returnValue = false;
                        UiUtils.showDialog(s(),
                                a(R.string.subs_require_title),
                                a(R.string.subs_require_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UiUtils.showFragment(s(), new InAppPurchaseFragment());
                                    }

                                }, false, a(R.string.string_proceed),
                                a(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                });
                    } else {

                        usageCache.a(formatUsageCacheLabel(str));
                    }

                } else {

                    usageCache.a(formatUsageCacheLabel(str));
                }

                return returnValue;
            }
        });

        CheckBoxPreference ongoingUsage = (CheckBoxPreference) a("settings_ongoing_usage");
        ongoingUsage.f(AppPreferences.getInstance().isOngoingUsage());
        ongoingUsage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (!((Boolean) newValue).booleanValue()) {
                    NotificationHelper.cancelUsageStatusNotification();
                } else {
                    NotificationHelper.showUsageStatusNotificationIfNeeded(true);
                }
                return true;
            }
        });

        CheckBoxPreference mostUsedNotification = (CheckBoxPreference) a(
                "settings_most_used_notification");
        mostUsedNotification.f(AppPreferences.getInstance().isMostUsedNotification());
        mostUsedNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (!((Boolean) newValue).booleanValue()) {
                    NotificationHelper.cancelMostUsedNotification();
                } else {
                    NotificationHelper.showMostUsedNotification(true);
                }
                return true;
            }
        });

        CheckBoxPreference passcodeEnabled = (CheckBoxPreference) a(
                "settings_passcode_enabled");
        passcodeEnabled.f(AppPreferences.getInstance().isPasscodeEnabled()
                && !TextUtils.isEmpty(AppPreferences.getInstance().getPassword()));
        AppPreferences.getInstance().setPasscodeEnabled(
                AppPreferences.getInstance().isPasscodeEnabled()
                        && !TextUtils.isEmpty(AppPreferences.getInstance().getPassword()));
        passcodeEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (true == ((Boolean) newValue).booleanValue()
                        && TextUtils.isEmpty(AppPreferences.getInstance().getPassword())) {
                    UiUtils.startPasswordChange(s());
                }
                return true;
            }
        });
    }

    private void onSafeEnabledChanged(final CheckBoxPreference safeEnabled) {
        if (settings.isSafeEnabled()) {
            settings.setOneAppMode(null);
            NotificationHelper.cancelOneAppNotification();
        } else if (!UiUtils.isAccessibilityServiceEnabled(q())) {
            safeEnabled.f(false);
            UiUtils.showDialog(
                    s(),
                    a(R.string.settings_not_Started_title),
                    a(R.string.settings_not_Started_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils.openAccessibilitySettings(s());
                        }
                    },
                    false, a(R.string.settings_title), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            safeEnabled.f(false);
                        }

                    });
        }
    }


    public String formatUsageCacheLabel(String originalValue) {
        String value = "";
        int intValue = Integer.parseInt(originalValue);
        switch (intValue) {
            case 1:
                value = a(R.string.label_one_day);
                break;
            case 3:
                value = a(R.string.label_three_days);
                break;
            case 7:
                value = a(R.string.label_one_week);
                break;
            case 14:
                value = a(R.string.label_two_weeks);
                break;
            case 28:
                value = a(R.string.label_four_weeks);
                break;
            case 56:
                value = a(R.string.label_eight_weeks);
                break;
            case 84:
                value = a(R.string.label_twelve_weeks);
                break;
        }
        return value;
    }

    public final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("settings_usage_cache")) {
            MaintainanceService.updateTrackedDays();
        } else if (key.equals("settings_usage_notif")) {
        } else if (key.equals("settings_passcode_enabled")) {
            if (!AppPreferences.getInstance().isPasscodeEnabled()) {
                AppPreferences.getInstance().setPassword(null);
            } else if (TextUtils.isEmpty(AppPreferences.getInstance().getPassword())) {

            }
        }
    }

}
