/*
 * Robolectric tests of the hide-apps screen: two grids, shown and hidden, inside one fragment,
 * driven by item clicks and the activity's menu items. Results are checked in the grids and in
 * each package's stored rule. The first test also proves that hiding and unhiding leave the block
 * set on the app list untouched. The second covers hiding while the hidden grid has no adapter
 * yet.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 22: hiding and unhiding apps, which keeps what the app list set. */
public class AppHideTest extends AppTestCase {

    /**
     * Returns package names in adapter order; the adapter items must be MenuItem2 records.
     */
    private static List<String> packages(GridView grid) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            packages.add(((MenuItem2) grid.getAdapter().getItem(i)).packageName);
        return packages;
    }

    private static void select(GridView grid, String pkg) {
        // Clicks by position, so the package must be in the grid; a missing one gives position -1.
        grid.performItemClick(null, packages(grid).indexOf(pkg), 0);
    }

    @Test
    public void hiddenAppsLeaveTheListsAndComeBackAsTheyWere() {
        signIn();
        installApp("com.example.chat", "Chat");
        installApp("com.example.notes", "Notes");
        DashboardActivity dashboard = openDashboard();

        // Block Chat on the app list.
        RecyclerView list = drawer(dashboard, R.id.nav_apps).getView().findViewById(R.id.usage_list_view);
        // Only rows laid out as children are searched, so the target app has to be in the visible
        // part of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Chat".contentEquals(((TextView) row.findViewById(R.id.app_name)).getText()))
                row.findViewById(R.id.usage_allow_switch).performClick();
        }
        assertFalse(UsageDatabase.getRuleFor("com.example.chat").isAllowed);

        // Installed after the dashboard opened, so the hide screen must pick up an app the earlier
        // list never showed.
        installApp("com.example.game", "Game");
        Fragment hide = drawer(dashboard, R.id.nav_app_config);
        GridView shown = hide.getChildFragmentManager().findFragmentById(R.id.shown_list_fragment)
                .getView().findViewById(R.id.app_list);
        GridView hidden = hide.getChildFragmentManager().findFragmentById(R.id.hidden_list_fragment)
                .getView().findViewById(R.id.app_list);
        assertTrue(packages(shown).contains("com.example.game"));
        // No app starts hidden, so the hidden grid is empty.
        assertEquals(new ArrayList<String>(), packages(hidden));

        select(shown, "com.example.chat");
        shadowOf(dashboard).clickMenuItem(R.id.menu_shown_hide);
        RuleMaster chat = UsageDatabase.getRuleFor("com.example.chat");
        assertTrue(chat.isHidden);
        // Hiding keeps the block set above.
        assertFalse(chat.isAllowed);
        assertFalse(packages(shown).contains("com.example.chat"));
        assertTrue(packages(hidden).contains("com.example.chat"));

        ((BottomNavigationView) hide.getView().findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.menu_app_hide_hidden);
        select(hidden, "com.example.chat");
        shadowOf(dashboard).clickMenuItem(R.id.menu_hidden_show);
        chat = UsageDatabase.getRuleFor("com.example.chat");
        assertFalse(chat.isHidden);
        // Showing the app again also keeps the block.
        assertFalse(chat.isAllowed);
        assertTrue(packages(shown).contains("com.example.chat"));
    }

    /** An app hidden while the hidden list still loads is stored as hidden. */
    @Test
    public void hidingBeforeTheHiddenListHasLoaded() {
        signIn();
        installApp("com.example.chat", "Chat");
        DashboardActivity dashboard = openDashboard();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_app_config, 0);
        dashboard.getSupportFragmentManager().executePendingTransactions();
        Fragment hide = dashboard.getCurrentFragment();
        GridView shown = hide.getChildFragmentManager().findFragmentById(R.id.shown_list_fragment)
                .getView().findViewById(R.id.app_list);
        GridView hidden = hide.getChildFragmentManager().findFragmentById(R.id.hidden_list_fragment)
                .getView().findViewById(R.id.app_list);
        // Runs main-looper tasks one at a time, stopping once the shown grid has its adapter,
        // before the hidden grid gets one.
        while (shown.getAdapter() == null)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Confirms the state the test is about: the hidden list has not loaded yet.
        assertNull(hidden.getAdapter());

        select(shown, "com.example.chat");
        shadowOf(dashboard).clickMenuItem(R.id.menu_shown_hide);
        settle();
        // The hidden flag must reach the database even though the hidden grid had no list to add
        // the app to.
        assertTrue(UsageDatabase.getRuleFor("com.example.chat").isHidden);
        assertFalse(packages(shown).contains("com.example.chat"));
    }
}
