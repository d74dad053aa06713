/*
 * Walks the Settings screen first as an unpaid user, then as a premium one. Unpaid, the blocking
 * message and e-mail entries stay disabled with a subscription prompt, long retention asks for a
 * subscription, and short retention prunes old usage. Four ad points then make the user premium.
 * After that the entries open, the message summary is shortened, the e-mail is checked before it
 * is stored, and four-week retention is accepted.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.knowhowprotector.R;

import java.util.Arrays;

import org.junit.Test;

/** Job 37: the Settings screen's premium gates, the e-mail check and the retention. */
public class SettingsTest extends AppTestCase {

    @Test
    public void premiumGatesEmailCheckAndRetention() {
        signIn();
        // Today is the 10th and uses fall on the 1st, 7th and 8th, giving the retention choices
        // something to prune.
        today("2026-03-10");
        recordUse("com.example.chat", "2026-03-01", 10);
        recordUse("com.example.notes", "2026-03-07", 10);
        recordUse("com.example.chat", "2026-03-08", 10);
        DashboardActivity dashboard = openDashboard();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        Preference message = settings.findPreference("settings_blocking_message");
        Preference email = settings.findPreference("settings_notification_email");
        ListPreference retention = (ListPreference) settings.findPreference("settings_usage_cache");

        assertFalse(message.isEnabled());
        assertFalse(email.isEnabled());
        assertEquals(dashboard.getString(R.string.label_ask_subscription), message.getSummary());
        assertEquals(dashboard.getString(R.string.label_ask_subscription), email.getSummary());
        // Fourteen days needs premium: the subscription dialog shows, the value stays at 7, and no
        // dates are removed, not even the 1st.
        pick(retention, "14");
        assertEquals(dashboard.getString(R.string.subs_require_title), title(latestDialog()));
        assertEquals("7", retention.getValue());
        assertEquals(3, UsageDatabase.getUsageDates().size());

        // Three days is allowed unpaid and prunes at once. Counting back three from the 10th
        // reaches the 7th, which is dropped along with the 1st, so only the 8th remains.
        pick(retention, "3");
        assertEquals(dashboard.getString(R.string.label_three_days), retention.getSummary());
        assertEquals(Arrays.asList("2026-03-08"), UsageDatabase.getUsageDates());

        // Four points from rewarded ads make the user premium.
        for (int i = 0; i < 4; i++)
            prefs.incrementAdAwarded();
        // Leaving and reopening Settings gives a fresh fragment, so the preferences are looked up
        // again from it.
        drawer(dashboard, R.id.nav_home);
        settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        message = settings.findPreference("settings_blocking_message");
        email = settings.findPreference("settings_notification_email");
        retention = (ListPreference) settings.findPreference("settings_usage_cache");
        assertTrue(message.isEnabled());
        // A premium user with no address yet sees the not-set summary.
        assertEquals(dashboard.getString(R.string.label_not_Set), email.getSummary());
        pick(message, "Homework first, games after dinner");
        // The summary keeps the first 24 characters and adds two dots; "Homework first, games af"
        // is 24 long.
        assertEquals("Homework first, games af..", message.getSummary());
        pick(email, "parent@example");
        // This address is rejected and nothing is stored; the next one is accepted and also
        // becomes the summary.
        assertNull(prefs.getNotificationEmail());
        pick(email, "parent@example.org");
        assertEquals("parent@example.org", prefs.getNotificationEmail());
        assertEquals("parent@example.org", email.getSummary());
        pick(retention, "28");
        // Premium lets 28 days through, stored as the number 28 with the four-weeks summary.
        assertEquals(28, prefs.getUsageCacheDays());
        assertEquals(dashboard.getString(R.string.label_four_weeks), retention.getSummary());
    }
}
