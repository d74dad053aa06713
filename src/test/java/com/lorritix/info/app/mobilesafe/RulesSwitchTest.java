/*
 * Checks the rules switch in Settings. Turning it off asks first and, once confirmed, deletes the
 * global rules kept under the app's own package; turning it back on with none left asks nothing.
 * The test drives the checkbox by clicks and answers the dialog through its buttons. After each
 * step it checks that the box, the stored flag and the rule count agree.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.knowhowprotector.R;

import org.junit.Test;

/** Job 20: the rules switch in Settings, which asks before it drops the global rules. */
public class RulesSwitchTest extends AppTestCase {

    @Test
    public void turningRulesOffAsksThenClearsTheGlobalRules() {
        signIn();
        // One global rule exists before the dashboard opens, so turning rules off has something to
        // drop and must ask.
        UsageDatabase.getHelper().addRule(new Rule(OWN, Rule.RuleType.USAGE, "15", "minutes", "day"));
        DashboardActivity dashboard = openDashboard();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        CheckBoxPreference rules = (CheckBoxPreference) settings.findPreference("RULES_ENABLED");
        assertTrue(rules.isChecked());

        // Cancel keeps the rules and the switch.
        rules.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(dashboard.getString(R.string.settings_safe_rule_configured_title), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling lets the dialog's handling finish before the state is read.
        settle();
        assertTrue(rules.isChecked());
        assertTrue(prefs.areRulesEnabled());
        assertEquals(1, UsageDatabase.getEntries(OWN).size());

        rules.performClick();
        dialog = latestDialog();
        // Confirming unchecks the box, clears the stored flag and removes the one rule.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(rules.isChecked());
        assertFalse(prefs.areRulesEnabled());
        assertEquals(0, UsageDatabase.getEntries(OWN).size());

        // No global rules left: turning rules on asks nothing.
        rules.performClick();
        // The newest dialog is still the earlier one, so no dialog was shown and the switch turned
        // on at once.
        assertSame(dialog, latestDialog());
        assertTrue(rules.isChecked());
        assertTrue(prefs.areRulesEnabled());
    }
}
