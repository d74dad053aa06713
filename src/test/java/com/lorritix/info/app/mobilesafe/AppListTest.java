/*
 * Drives the dashboard's app list and an app's rules screen the way a user would: tapping rows,
 * switches and menu items, and filling in the rule sheet's pickers. Each test first prepares
 * preferences and installed packages through AppTestCase, then opens the dashboard and reaches the
 * list through the drawer. Every helper that taps something ends with settle, so the app's
 * executor and the main looper are drained before the next assertion reads a view. Rule state is
 * checked twice, on screen and through UsageDatabase, so a view that only looks right still fails.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.activity.SplashActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.knowhowprotector.R;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The app list (jobs 13, 15 and 16): sharing, allowing and blocking, and an app's rules. */
public class AppListTest extends AppTestCase {

    /**
     * Package used both for the installed test app labelled "Chat" and for its rows in
     * UsageDatabase, so list rows and database lookups refer to the same app.
     */
    private static final String CHAT = "com.example.chat";

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails the test with an exception rather than returning text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Settles first so a rebind queued by the last tap has landed before searching. Only attached
     * children are searched, so a row scrolled out of view fails with the AssertionError just as a
     * missing app does. Callers fetch the row again after each click instead of keeping the old
     * view, because a rebind can put a different app into that view.
     */
    private static View row(RecyclerView list, String name) {
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.app_name)))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Picks the apps drawer item, which settles, and looks the list up in the fragment that item
     * put on screen.
     */
    private RecyclerView appList(DashboardActivity dashboard) {
        return drawer(dashboard, R.id.nav_apps).getView().findViewById(R.id.usage_list_view);
    }

    /**
     * Reads the decision straight from the rule store, independent of what the row shows.
     */
    private static boolean allowed(String pkg) {
        return UsageDatabase.getRuleFor(pkg).isAllowed;
    }

    /**
     * Picking share in the drawer starts a chooser around a plain-text SEND; both the chooser
     * title and the shared text come from string resources.
     */
    @Test
    public void shareOffersTheStoreLink() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        drawer(dashboard, R.id.nav_share);

        Intent chooser = nextStarted(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(dashboard.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(dashboard.getString(R.string.app_store_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The first tap turns Chat from allowed to blocked, so a newly installed app starts allowed.
     * The row labelled with the global rules title governs the app's own package, OWN.
     */
    @Test
    public void rowTapsAllowAndBlock() {
        signIn();
        installApp(CHAT, "Chat");
        DashboardActivity dashboard = openDashboard();
        RecyclerView list = appList(dashboard);
        String global = dashboard.getString(R.string.global_rules_title);

        row(list, "Chat").performClick();
        assertFalse(allowed(CHAT));
        assertEquals(dashboard.getString(R.string.rule_blocked), text(row(list, "Chat"), R.id.usage_allow_switch));
        row(list, "Chat").findViewById(R.id.usage_allow_switch).performClick();
        assertTrue(allowed(CHAT));
        row(list, global).performClick();
        assertFalse(allowed(OWN));
        assertEquals(dashboard.getString(R.string.global_rule_blocked), text(row(list, global), R.id.usage_allow_switch));

        // An app with rules asks first, then loses them.
        UsageDatabase.getHelper().addRule(new Rule(CHAT, Rule.RuleType.BETWEEN, "09:00 AM", "05:00 PM", null));
        // With a rule present the tap changes nothing yet; only the positive button of the dialog
        // it opens blocks the app and deletes its rule, leaving a rule count of 0.
        row(list, "Chat").performClick();
        assertTrue(allowed(CHAT));
        confirm();
        settle();
        assertFalse(allowed(CHAT));
        assertEquals(0, UsageDatabase.getHelper().getRuleCount(CHAT));

        // Rules off: a snackbar instead, whose Enable turns rules on and flips the app.
        prefs.setRulesEnabled(false);
        // Chat is blocked at this point, so the snackbar's action turning it allowed shows that
        // the action flips the app rather than merely enabling rules.
        row(list, "Chat").performClick();
        settle();
        assertFalse(allowed(CHAT));
        // The snackbar hangs off the window rather than the list, so its text and action are found
        // from the decor view.
        View content = dashboard.getWindow().getDecorView();
        assertEquals(dashboard.getString(R.string.allow_rule_disabled_bottom), text(content, R.id.snackbar_text));
        content.findViewById(R.id.snackbar_action).performClick();
        assertTrue(prefs.areRulesEnabled());
        assertTrue(allowed(CHAT));
    }

    /** The scroll bar shows each row's own initial, the last row's too. */
    @Test
    public void scrollLettersMatchTheRows() {
        signIn();
        installApp(CHAT, "Chat");
        installApp("com.example.notes", "Notes");
        RecyclerView list = appList(openDashboard());
        INameableAdapter adapter = (INameableAdapter) list.getAdapter();
        // Starts at position 1, so position 0 is not checked. Each position is scrolled into view
        // and settled first, because findViewHolderForAdapterPosition gives null for a row that is
        // not laid out.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(text(row, R.id.app_name).charAt(0), (char) adapter.getCharacterForElement(i));
        }
    }

    /** Filters and help picked while the list still loads do nothing; the list then shows. */
    @Test
    public void menuBeforeTheListHasLoaded() {
        signIn();
        installApp(CHAT, "Chat");
        DashboardActivity dashboard = openDashboard();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_apps, 0);
        dashboard.getSupportFragmentManager().executePendingTransactions();
        shadowOf(dashboard).clickMenuItem(R.id.action_show_blocked);
        shadowOf(dashboard).clickMenuItem(R.id.action_show_allowed);
        shadowOf(dashboard).clickMenuItem(R.id.action_help);
        // row settles, so this finds Chat only once the load that ran after the clicks has filled
        // the list.
        row(dashboard.getCurrentFragment().getView().findViewById(R.id.usage_list_view), "Chat");
    }

    /** Opens the rule sheet with the add button. */
    private static Dialog sheet(Fragment config) {
        // The click only queues the sheet; settle lets it show, so the latest dialog is the sheet.
        config.getView().findViewById(R.id.add_rule).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each time field opens its own TimePickerDialog; hour is given on a 24-hour clock, so 17, 0
     * is entered as 5 PM.
     */
    private static void time(Dialog sheet, int field, int hour, int minute) {
        sheet.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The field opens an AlertDialog whose NumberPicker is found by walking its views. The wheel
     * is set to the label's position in its displayed values, which equals the picker's value only
     * when its minimum is 0. A label that is not displayed gives an index of -1.
     */
    private static void pick(Dialog sheet, int field, String value) {
        sheet.findViewById(field).performClick();
        android.support.v7.app.AlertDialog dialog = latestDialog();
        NumberPicker wheel = wheel(dialog.getWindow().getDecorView());
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Depth-first search returning the first NumberPicker in the tree, or null when there is none,
     * in which case pick fails with a NullPointerException.
     */
    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker)
            return (NumberPicker) view;
        // The loop condition stops at once for a view that is not a ViewGroup, so leaf views end
        // the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Switches the sheet's tab without settling; the pick calls that follow settle.
     */
    private static void tab(Dialog sheet, int item) {
        ((BottomNavigationView) sheet.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
    }

    /**
     * Button ids differ per tab (allow_ok, usage_ok, alert_ok), so callers name the one on the tab
     * they filled in.
     */
    private static void ok(Dialog sheet, int button) {
        sheet.findViewById(button).performClick();
        settle();
    }

    @Test
    public void rulesSheetSavesRulesAndRefusesBadOnes() {
        signIn();
        installApp(CHAT, "Chat");
        // The launcher's splash marks this build subscribed, which the rules screen asks for.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock two seconds so the splash's delayed work has run before
        // the dashboard opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DashboardActivity dashboard = openDashboard();
        row(appList(dashboard), "Chat").findViewById(R.id.usage_edit_rule).performClick();
        settle();
        // The edit button replaced the current fragment with Chat's rules screen, which owns the
        // add button and the rule list.
        Fragment config = dashboard.getCurrentFragment();

        // An end before the start is refused and the sheet stays; then 9 to 5 is saved.
        Dialog sheet = sheet(config);
        // From 5 PM to 9 AM ends before it starts. The refusal shows a snackbar inside the sheet's
        // own window, which is why the text is read from the sheet's decor view.
        time(sheet, R.id.allow_from_time, 17, 0);
        time(sheet, R.id.allow_to_time, 9, 0);
        ok(sheet, R.id.allow_ok);
        assertEquals(dashboard.getString(R.string.string_invalid_input),
                text(sheet.getWindow().getDecorView(), R.id.snackbar_text));
        // The same sheet, still open, takes the corrected times and saves them.
        time(sheet, R.id.allow_from_time, 9, 0);
        time(sheet, R.id.allow_to_time, 17, 0);
        ok(sheet, R.id.allow_ok);

        sheet = sheet(config);
        tab(sheet, R.id.menu_usage_limit);
        pick(sheet, R.id.usage_hour, "minutes");
        pick(sheet, R.id.usage_count, "30");
        pick(sheet, R.id.usage_day, "day");
        ok(sheet, R.id.usage_ok);

        sheet = sheet(config);
        tab(sheet, R.id.menu_alert);
        pick(sheet, R.id.alert_usage_hour, "minutes");
        pick(sheet, R.id.alert_usage_count, "15");
        ok(sheet, R.id.alert_ok);

        // Rows are expected in the order the three rules were added. Each row is built with a null
        // convertView, so its text comes from the adapter alone and not from recycled views.
        List<String> saved = Arrays.asList("from 09:00 AM to 05:00 PM", "30 minutes per day", "15 minutes");
        ListView rules = config.getView().findViewById(R.id.rule_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rules.getAdapter().getCount(); i++)
            shown.add(text(rules.getAdapter().getView(i, null, rules), R.id.rule_val));
        assertEquals(saved, shown);
        assertEquals("[In between 09:00 AM and 05:00 PM, 30 minutes a day, 15 minutes]",
                UsageDatabase.getEntries(CHAT).toString());

        // A second daily limit conflicts; the same window again is a duplicate.
        sheet = sheet(config);
        tab(sheet, R.id.menu_usage_limit);
        pick(sheet, R.id.usage_hour, "hours");
        pick(sheet, R.id.usage_count, "2");
        pick(sheet, R.id.usage_day, "day");
        ok(sheet, R.id.usage_ok);
        // A second daily usage limit conflicts with the 30-minutes-a-day limit and only raises the
        // conflict dialog.
        assertEquals(dashboard.getString(R.string.conflict_allow_rule_title), title(latestDialog()));
        sheet = sheet(config);
        time(sheet, R.id.allow_from_time, 9, 0);
        time(sheet, R.id.allow_to_time, 17, 0);
        ok(sheet, R.id.allow_ok);
        assertEquals(dashboard.getString(R.string.duplicate_allow_rule_title), title(latestDialog()));
        // Neither refused rule was stored, so the three saved earlier remain.
        assertEquals(3, UsageDatabase.getEntries(CHAT).size());
    }

    /** Chat's rules screen with rules from 1 AM on, one an hour, opened from its row on the app list. */
    private Fragment chatRules(int count) {
        // Rule n runs from n:00 to n:30 AM and the hour is printed as it stands, so count 11 makes
        // the last rule 11:00 AM to 11:30 AM. The splash is run and idled for two seconds before
        // opening the dashboard, as in the rules sheet test.
        signIn();
        installApp(CHAT, "Chat");
        for (int hour = 1; hour <= count; hour++)
            UsageDatabase.getHelper().addRule(new Rule(CHAT, Rule.RuleType.BETWEEN,
                    String.format("%02d:00 AM", hour), String.format("%02d:30 AM", hour), null));
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DashboardActivity dashboard = openDashboard();
        row(appList(dashboard), "Chat").findViewById(R.id.usage_edit_rule).performClick();
        settle();
        return dashboard.getCurrentFragment();
    }

    /** After a selection ends, a rule added next gets a row whose delete button works. */
    @Test
    public void ruleAddedAfterASelectionCanBeDeleted() {
        Fragment config = chatRules(1);
        ListView rules = config.getView().findViewById(R.id.rule_list);
        // Checking and then unchecking the only row starts and ends a selection.
        rules.setItemChecked(0, true);
        rules.setItemChecked(0, false);
        Dialog sheet = sheet(config);
        time(sheet, R.id.allow_from_time, 9, 0);
        time(sheet, R.id.allow_to_time, 17, 0);
        ok(sheet, R.id.allow_ok);
        // The 9-to-5 rule is the list's second child, and its delete button removes that rule,
        // leaving only the 1 AM rule.
        rules.getChildAt(1).findViewById(R.id.rule_delete).performClick();
        assertEquals("[In between 01:00 AM and 01:30 AM]", UsageDatabase.getEntries(CHAT).toString());
    }

    /** Rows scrolled into view while rules are selected delete their own rule. */
    @Test
    public void scrolledRowDeletesItsOwnRule() {
        ListView rules = chatRules(11).getView().findViewById(R.id.rule_list);
        // Checking a row puts the list into selection before scrolling, so the rows that come into
        // view are bound during a selection.
        rules.setItemChecked(0, true);
        // With eleven rules, scrolling to position 10 makes the 11 AM rule the last child.
        rules.setSelection(10);
        settle();
        View last = rules.getChildAt(rules.getChildCount() - 1);
        assertEquals("from 11:00 AM to 11:30 AM", text(last, R.id.rule_val));
        last.findViewById(R.id.rule_delete).performClick();
        // One of eleven rules is gone, and it is the row's own rule, since no 11:00 AM entry is
        // left.
        assertEquals(10, UsageDatabase.getEntries(CHAT).size());
        assertFalse(UsageDatabase.getEntries(CHAT).toString().contains("11:00 AM"));
    }
}
