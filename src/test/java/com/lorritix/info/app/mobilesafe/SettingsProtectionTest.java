/*
 * Checks that the protection checkbox in Settings tracks whether the accessibility service runs.
 * With the service off, a click leaves both the box and the stored flag off and shows the
 * not-started dialog. With it on, clicks toggle protection, and turning protection off also clears
 * one-app mode.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.knowhowprotector.R;

import org.junit.Test;

/** Job 14: the protection switch in Settings follows the accessibility service. */
public class SettingsProtectionTest extends AppTestCase {

    @Test
    public void protectionSwitchFollowsTheService() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        CheckBoxPreference safe = (CheckBoxPreference) settings.findPreference("SAFE_ENABLED");

        // Service off: the box shows protection off, and turning it on asks for the service.
        assertFalse(safe.isChecked());
        assertFalse(prefs.isSafeEnabled());
        // The click is refused while the service is off: the box stays unchecked and a dialog
        // explains why.
        safe.performClick();
        assertFalse(safe.isChecked());
        assertFalse(prefs.isSafeEnabled());
        assertEquals(dashboard.getString(R.string.settings_not_Started_title), title(latestDialog()));

        // After enableService, the same click takes effect.
        enableService();
        safe.performClick();
        assertTrue(safe.isChecked());
        assertTrue(prefs.isSafeEnabled());
        prefs.setOneAppMode("com.example.notes");
        safe.performClick();
        // Turning protection off drops the one-app mode as well.
        assertFalse(prefs.isSafeEnabled());
        assertNull(prefs.getOneAppMode());
    }
}
