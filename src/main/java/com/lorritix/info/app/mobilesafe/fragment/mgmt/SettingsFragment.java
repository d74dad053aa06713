/*
 * Builds the settings screen from an XML preference resource and links each entry to
 * AppPreferences, notifications, confirmation dialogs and the in-app purchase screen. When usage
 * mode is on, onCreatePreferences removes the config, blocking message, email, subscribe and allow
 * entries, and initPreferences skips every block that touches them. Each onResume runs
 * initPreferences again: it re-registers the fragment as a SharedPreferences listener, refreshes
 * summaries and checked states from stored values, and re-attaches the per-entry listeners.
 * onPause unregisters the fragment. Per-entry listeners validate or act before a new value is
 * stored, while onSharedPreferenceChanged acts after it is stored.
 */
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
import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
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

    /**
     * Singleton fetched in onCreatePreferences, which the later code expects to have run first.
     */
    AppPreferences settings;
    /**
     * Read once when the fragment is constructed. It guards initPreferences from the entries that
     * onCreatePreferences removes under the same usage check.
     */
    boolean isRestrictedBuild = AppUtils.isUsageEnabled();


    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
     // Inflates the preference XML under root key s.
     setPreferencesFromResource(R.xml.preferences, s);
        settings = AppPreferences.getInstance();
        // These removals must match the isRestrictedBuild guard in initPreferences. Once an entry
        // is removed, findPreference returns null for its key.
        if (AppUtils.isUsageEnabled()) {
            PreferenceScreen root = (PreferenceScreen) findPreference("pref_screen");
            root.removePreference(findPreference("key_config"));

            PreferenceCategory featureCategory = (PreferenceCategory) root.findPreference("key_feature");
            featureCategory.removePreference(findPreference("settings_blocking_message"));
            // The subscribe entry is hidden, not removed, so its key still resolves.
            findPreference("settings_subscribe").setVisible(false);

            featureCategory.removePreference(findPreference("settings_email_notif"));
            featureCategory.removePreference(findPreference("settings_notification_email"));

            PreferenceCategory appSettingsCategory = (PreferenceCategory) root.findPreference("key_app_settings");
            appSettingsCategory.removePreference(findPreference("settings_allow_once"));
            appSettingsCategory.removePreference(findPreference("settings_default_app_allow"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getString(R.string.settings_title));

        // Runs on every resume, not just once, so summaries, checked states and premium-dependent
        // enabled flags catch up with changes made elsewhere, such as a purchase or a trip to
        // accessibility settings.
        initPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        // registered again by initPreferences() on resume
        PreferenceManager.getDefaultSharedPreferences(MobileSafeApp.getAppContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Pushes current stored values into the preferences and attaches their listeners. The first
     * block runs only outside usage mode. The about, language, logout, fingerprint, usage cache,
     * notification and passcode entries exist in every build.
     */
    private void initPreferences() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MobileSafeApp.getAppContext());
        // Paired with the unregister in onPause, so the fragment hears stored changes only while
        // it is resumed.
        sp.registerOnSharedPreferenceChangeListener(this);

        if (!isRestrictedBuild) {
            // Safe mode stays on only if the accessibility service is also running. For example,
            // stored true with the service off becomes false, and stored false stays false.
            AppPreferences.getInstance().setSafeEnabled(
                    UiUtils.isAccessibilityServiceEnabled(getContext())
                            && AppPreferences.getInstance().isSafeEnabled());

            final Preference blockingMessage = findPreference("settings_blocking_message");
            // The blocking message can be edited only by premium users; others see the
            // subscription prompt as its summary.
            blockingMessage.setEnabled(settings.isPremium());
            if (settings.isPremium()) {
                // Shows the stored message shortened by truncateText to 25, or the not-set label
                // when it is empty.
                blockingMessage.setSummary(
                        TextUtils.isEmpty(settings.getBlockingMessage())
                                ? getString(R.string.label_not_Set)
                                : AppUtils.truncateText(settings.getBlockingMessage(), 25));
            } else {
                blockingMessage.setSummary(getString(R.string.label_ask_subscription));
            }

            blockingMessage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String str = (String) newValue;
                    // The summary is built from the incoming value because the new value is stored
                    // only after this listener returns true.
                    blockingMessage.setSummary(TextUtils.isEmpty(str)
                            ? getString(R.string.label_not_Set) : AppUtils.truncateText(str, 25));
                    return true;
                }
            });

            final ListPreference emailNotif = (ListPreference) findPreference("settings_email_notif");
            emailNotif.setEnabled(settings.isPremium());
            // isRestrictedBuild is always false inside this block, so only isProtectorEnabled
            // decides here.
            if ((AppUtils.isProtectorEnabled()) || isRestrictedBuild) {
                emailNotif.setVisible(false);
            }

            // Same premium rule as the blocking message: editable and summarised only for premium
            // users.
            final Preference notificationEmail = findPreference("settings_notification_email");
            notificationEmail.setEnabled(settings.isPremium());
            if (settings.isPremium()) {
                notificationEmail.setSummary(
                        TextUtils.isEmpty(settings.getNotificationEmail())
                                ? getString(R.string.label_not_Set)
                                : settings.getNotificationEmail());
            } else {
                notificationEmail.setSummary(getString(R.string.label_ask_subscription));
            }

            notificationEmail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String str = (String) newValue;
                    boolean returnValue = true;
                    // Empty or malformed addresses return false, so the old value stays stored and
                    // the summary is unchanged.
                    if (!isValidEmail(str)) {
                        returnValue = false;
                    } else {
                        notificationEmail.setSummary(TextUtils.isEmpty(str)
                                ? getString(R.string.label_not_Set)
                                : str);
                    }
                    return returnValue;
                }
            });

            Preference subscribe = findPreference("settings_subscribe");
            // Hidden for protector or usage builds. Otherwise the summary shows the premium status
            // and a click opens InAppPurchaseFragment.
            if (AppUtils.isProtectorEnabled() || AppUtils.isUsageEnabled()) {
                subscribe.setVisible(false);
            } else {
                String label = getString(
                        AppPreferences.getInstance().isPremium() ? R.string.label_subscribed
                                : R.string.label_notsubscribed);
                subscribe.setSummary(label);
                subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        UiUtils.showFragment(getActivity(), new InAppPurchaseFragment());
                        return true;
                    }

                });
            }

            final CheckBoxPreference safeEnabled = (CheckBoxPreference) findPreference("SAFE_ENABLED");
            // Synced from settings on each resume, after the accessibility check above may already
            // have cleared it.
            safeEnabled.setChecked(settings.isSafeEnabled());
            safeEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // onSafeEnabledChanged runs before the value is stored. The change is rejected
                    // only when settings reports safe mode off and the accessibility service is
                    // not running; in every other case it is accepted.
                    onSafeEnabledChanged(safeEnabled);
                    return settings.isSafeEnabled() || UiUtils.isAccessibilityServiceEnabled(getContext());
                }
            });

            final CheckBoxPreference rulesEnabled = (CheckBoxPreference) findPreference("RULES_ENABLED");
            rulesEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    // When schedules exist, the change is rejected for now and a dialog decides.
                    // One callback clears the rules for the app's package and applies the
                    // requested value. The other stores and shows the opposite value.
                    if (AppUtils.hasSchedules()) {
                        UiUtils.showDialog(getActivity(),
                                getString(R.string.settings_safe_rule_configured_title),
                                getString(R.string.settings_safe_rule_configured_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UsageDatabase.getHelper().clearRules("com.knowhowprotector");
                                        AppPreferences.getInstance()
                                                .setRulesEnabled(((Boolean) newValue).booleanValue());
                                        rulesEnabled.setChecked(((Boolean) newValue).booleanValue());
                                    }
                                },
                                false, null, null,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPreferences.getInstance().setRulesEnabled(
                                                !((Boolean) newValue).booleanValue());
                                        rulesEnabled.setChecked(!((Boolean) newValue).booleanValue());
                                    }
                                });
                        return false;
                    }
                    return true;
                }
            });

        }
        Preference about = findPreference("settings_about");
        // A fixed literal, not read from the package at runtime.
        about.setSummary("Version: 2.7 (42)");

        ListPreference langPref = (ListPreference) findPreference("settings_lang_pref");
        // Language choice is hidden below API 17. Otherwise a change applies the locale, opens
        // SplashActivity and finishes the current activity, so the screens load again in the new
        // language.
        if (Build.VERSION.SDK_INT < 17) {
            langPref.setVisible(false);
        } else {
            langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LocaleUtils.setAppLocale(getContext(), (String) newValue);
                    getActivity().startActivity(new Intent(getContext(), SplashActivity.class));
                    getActivity().finish();
                    return true;
                }
            });
        }

        Preference logout = findPreference("settings_logout");
        logout.setSummary(AppPreferences.getInstance().getLoggedUsername());
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logout runs only after confirmation. syncAndFinish receives the host cast to
                // BaseActivity, so the host must extend it.
                UiUtils.showDialog(getActivity(), getString(R.string.logout_title),
                        getString(R.string.logout_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncHelper.syncAndFinish((BaseActivity) getActivity());
                                AnalyticsTracker.getInstance().logAction("menu_logout_click");
                            }
                        });
                return true;
            }
        });

        Preference fingerprint = findPreference("settings_fingerprint");
        // Shown only from API 23, where FingerprintManager is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprint.setVisible(true);
        } else {
            fingerprint.setVisible(false);
        }

        final ListPreference usageCache = (ListPreference) findPreference("settings_usage_cache");
        // getEntry gives the label of the stored value. A change then replaces it with the label
        // from formatUsageCacheLabel.
        usageCache.setSummary(usageCache.getEntry());
        usageCache.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean returnValue = true;
                String str = (String) newValue;
                // Values above 7 days need premium. For example, "14" from a non-premium user
                // returns false, keeps the old value and offers the purchase screen, while "7" or
                // less is always accepted. A non-numeric value would throw NumberFormatException.
                int value = Integer.valueOf(str).intValue();
                if (value > 7) {
                    if (!settings.isPremium()) {
                        returnValue = false;
                        UiUtils.showDialog(getActivity(),
                                getString(R.string.subs_require_title),
                                getString(R.string.subs_require_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UiUtils.showFragment(getActivity(), new InAppPurchaseFragment());
                                    }

                                }, false, getString(R.string.string_proceed),
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                });
                    } else {

                        usageCache.setSummary(formatUsageCacheLabel(str));
                    }

                } else {

                    usageCache.setSummary(formatUsageCacheLabel(str));
                }

                return returnValue;
            }
        });

        CheckBoxPreference ongoingUsage = (CheckBoxPreference) findPreference("settings_ongoing_usage");
        ongoingUsage.setChecked(AppPreferences.getInstance().isOngoingUsage());
        ongoingUsage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The notification follows the new value at once, before that value is stored.
                if (!((Boolean) newValue).booleanValue()) {
                    NotificationHelper.cancelUsageStatusNotification();
                } else {
                    NotificationHelper.showUsageStatusNotificationIfNeeded(true);
                }
                return true;
            }
        });

        CheckBoxPreference mostUsedNotification = (CheckBoxPreference) findPreference(
                "settings_most_used_notification");
        mostUsedNotification.setChecked(AppPreferences.getInstance().isMostUsedNotification());
        mostUsedNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Same pattern as the ongoing usage entry, applied to the most-used notification.
                if (!((Boolean) newValue).booleanValue()) {
                    NotificationHelper.cancelMostUsedNotification();
                } else {
                    NotificationHelper.showMostUsedNotification(true);
                }
                return true;
            }
        });

        CheckBoxPreference passcodeEnabled = (CheckBoxPreference) findPreference(
                "settings_passcode_enabled");
        // The passcode counts as enabled only if a password is stored. The combined value is also
        // written back, so a flag with no password is cleared on each resume.
        passcodeEnabled.setChecked(AppPreferences.getInstance().isPasscodeEnabled()
                && !TextUtils.isEmpty(AppPreferences.getInstance().getPassword()));
        AppPreferences.getInstance().setPasscodeEnabled(
                AppPreferences.getInstance().isPasscodeEnabled()
                        && !TextUtils.isEmpty(AppPreferences.getInstance().getPassword()));
        passcodeEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning it on with no password opens the password change screen, and the change
                // is still accepted. Resume later recomputes the checkbox from whether a password
                // is stored.
                if (true == ((Boolean) newValue).booleanValue()
                        && TextUtils.isEmpty(AppPreferences.getInstance().getPassword())) {
                    UiUtils.startPasswordChange(getActivity());
                }
                return true;
            }
        });
    }

    /**
     * Called before the new value is stored. If settings reports safe mode on, one-app mode is
     * cleared and its notification cancelled. If safe mode is off and the accessibility service is
     * not running, the box is forced unchecked and a dialog offers to open accessibility settings.
     */
    private void onSafeEnabledChanged(final CheckBoxPreference safeEnabled) {
        if (settings.isSafeEnabled()) {
            settings.setOneAppMode(null);
            NotificationHelper.cancelOneAppNotification();
        } else if (!UiUtils.isAccessibilityServiceEnabled(getContext())) {
            safeEnabled.setChecked(false);
            UiUtils.showDialog(
                    getActivity(),
                    getString(R.string.settings_not_Started_title),
                    getString(R.string.settings_not_Started_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils.openAccessibilitySettings(getActivity());
                        }
                    },
                    false, getString(R.string.settings_title), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            safeEnabled.setChecked(false);
                        }

                    });
        }
    }


    /**
     * Maps a day count of 1, 3, 7, 14, 28, 56 or 84 to its label; for example, "28" gives the
     * four-weeks label. Any other number returns an empty string, and non-numeric text throws
     * NumberFormatException.
     */
    public String formatUsageCacheLabel(String originalValue) {
        String value = "";
        int intValue = Integer.parseInt(originalValue);
        switch (intValue) {
            case 1:
                value = getString(R.string.label_one_day);
                break;
            case 3:
                value = getString(R.string.label_three_days);
                break;
            case 7:
                value = getString(R.string.label_one_week);
                break;
            case 14:
                value = getString(R.string.label_two_weeks);
                break;
            case 28:
                value = getString(R.string.label_four_weeks);
                break;
            case 56:
                value = getString(R.string.label_eight_weeks);
                break;
            case 84:
                value = getString(R.string.label_twelve_weeks);
                break;
        }
        return value;
    }

    /**
     * Null or empty input is rejected before the EMAIL_ADDRESS pattern, which must match the whole
     * string.
     */
    public final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs after a value is stored. A new cache length makes MaintainanceService update its
        // tracked days.
        if (key.equals("settings_usage_cache")) {
            MaintainanceService.updateTrackedDays();
        } else if (key.equals("settings_usage_notif")) {
        } else if (key.equals("settings_passcode_enabled")) {
            // When the passcode is turned off, the stored password is cleared, so turning it on
            // again goes through password setup in the listener above.
            if (!AppPreferences.getInstance().isPasscodeEnabled()) {
                AppPreferences.getInstance().setPassword(null);
            } else if (TextUtils.isEmpty(AppPreferences.getInstance().getPassword())) {

            }
        }
    }

}
