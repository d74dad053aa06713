/*
 * Exercises the feedback form, the help page and the analytics tracker from the dashboard drawer,
 * using AppTestCase helpers to sign in, open drawer items and read snackbars, dialogs and the
 * cloud store. The feedback test runs the send button through three states in order: no text, text
 * while offline, and text with the network restored. The tracker test reads every recorded hit
 * back as category and action, which pins down the exact order of screen events.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.FeedbackFragment;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Feedback (job 38), help (39) and the analytics hits of the screens (40). */
public class SupportTest extends AppTestCase {

    @Test
    public void feedbackNeedsTextAndNetworkThenQueuesAMail() throws Exception {
        signIn();
        DashboardActivity dashboard = openDashboard();
        View feedback = drawer(dashboard, R.id.nav_feedback).getView();
        View send = feedback.findViewById(R.id.button_send);

        // With no text the send is refused with the invalid-input snackbar, before any network
        // check.
        send.performClick();
        assertEquals(dashboard.getString(R.string.string_invalid_input), snackbar(dashboard));

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Please add a bedtime rule");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi NetworkInfo as the active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));
        send.performClick();
        settle();
        assertEquals(dashboard.getString(R.string.no_internet_title), title(latestDialog()));
        // While offline nothing is queued; the outbox key is absent altogether.
        assertFalse(cloud().has("outbox"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        send.performClick();
        settle();
        JSONObject mail = cloud().getJSONArray("outbox").getJSONObject(0);
        assertEquals("support@helpdesk.example", mail.getString("to"));
        assertEquals(dashboard.getString(R.string.feedback_subject), mail.getString("subject"));
        // The body puts the typed text on one line and the user's name, email and device id on the
        // next.
        assertTrue(mail.getString("content").contains("Feedback: Please add a bedtime rule\nUser: Ada, ada@example.org, " + DEVICE));
        // A sent feedback leaves the feedback screen.
        assertFalse(dashboard.getCurrentFragment() instanceof FeedbackFragment);
    }

    @Test
    public void helpLoadsItsPageAndHidesTheProgress() {
        signIn();
        Fragment help = drawer(openDashboard(), R.id.nav_help);
        WebView web = help.getView().findViewById(R.id.webview);
        // The latest dialog is the progress dialog the help screen shows while its page loads.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("file:///android_asset/protector_help.html", shadowOf(web).getLastLoadedUrl());

        // Robolectric does not load the page, so onPageFinished is called by hand on the shadow's
        // client; it must hide the progress dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(progress.isShowing());
    }

    @Test
    public void screensRecordEntryExitAndMenuEvents() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        drawer(dashboard, R.id.nav_feedback);
        drawer(dashboard, R.id.nav_help);

        List<String> hits = new ArrayList<>();
        for (Map<String, String> hit : MobileSafeApp.getTracker().getHits()) {
            // In each hit, &ec holds the category, &ea the action and &ev the value.
            hits.add(hit.get("&ec") + " " + hit.get("&ea"));
            // Every Exit hit carries &ev, and no other hit does.
            assertEquals(hit.get("&ec").equals("Exit"), hit.containsKey("&ev"));
        }
        // Each drawer move logs an Exit for the screen left and an Entry for the one shown. Going
        // from feedback to help passes through the home fragment, which is why it is entered and
        // exited a second time.
        assertEquals(Arrays.asList("Entry DashboardActivity", "Action menu_dashboard_click",
                "Entry DashboardHomeFragmentV2", "Action menu_feedback_click", "Exit DashboardHomeFragmentV2",
                "Entry FeedbackFragment", "Exit FeedbackFragment", "Entry DashboardHomeFragmentV2",
                "Exit DashboardHomeFragmentV2", "Entry HelpFragment"), hits);
    }
}
