/*
 * Checks the uninstall screen with three apps installed and usage recorded for two. The grid must
 * list packages by ascending usage time, and a tap must start the system delete intent for that
 * package. After the package is removed and the dashboard resumes, the grid is rebuilt without it.
 * The packages helper reads the grid's adapter items as WeightedTag and collects their label
 * field.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 23: the uninstall list, least used first; a tap asks the system to remove the app. */
public class UninstallTest extends AppTestCase {

    /**
     * Reads the adapter directly instead of the laid-out children, so the order checked is the
     * data's order, whatever is on screen.
     */
    private static List<String> packages(GridView grid) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            packages.add(((WeightedTag) grid.getAdapter().getItem(i)).label);
        return packages;
    }

    @Test
    public void leastUsedAppsComeFirstAndATapUninstalls() throws Exception {
        // The manifest must request REQUEST_DELETE_PACKAGES, read here from the package info
        // fetched with GET_PERMISSIONS.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.REQUEST_DELETE_PACKAGES));
        signIn();
        installApp("com.example.chat", "Chat");
        installApp("com.example.notes", "Notes");
        installApp("com.example.game", "Game");
        long now = System.currentTimeMillis();
        // Chat gets five minutes, notes one minute and game none, so least used first gives game,
        // notes, chat.
        AppStateStore.recordUsage("com.example.chat", now - 300000, now, UsageRecord.Action.ALLOW);
        AppStateStore.recordUsage("com.example.notes", now - 60000, now, UsageRecord.Action.ALLOW);
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        settle();

        GridView grid = drawer(dashboard, R.id.nav_app_uninstall).getView().findViewById(R.id.app_list);
        assertEquals(Arrays.asList("com.example.game", "com.example.notes", "com.example.chat"), packages(grid));
        assertEquals("Game", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.appName)).getText().toString());

        // Position 0 holds the least used app, so the tap targets game.
        grid.performItemClick(null, 0, 0);
        Intent delete = nextStarted(dashboard);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.game", delete.getDataString());

        // The user confirms and comes back: the list is loaded again.
        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        // Resuming the dashboard is what reloads the list; the grid asserted is the same object,
        // so its adapter is refreshed in place.
        controller.pause().resume();
        settle();
        assertEquals(Arrays.asList("com.example.notes", "com.example.chat"), packages(grid));
    }
}
