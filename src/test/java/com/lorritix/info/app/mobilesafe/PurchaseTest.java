/*
 * Drives the in-app purchase screen from start to finish. Each test signs in, opens the dashboard
 * and reaches the shop through openShop. The first test checks the unpaid layout and feeds
 * purchase results straight into the activity's onActivityResult. The second test records a
 * purchase in the store before the screen loads. The third calls the fragment's reward callback to
 * count points toward premium. Subscription state and points are read back through the shared
 * prefs.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.TextView;

import com.lorritix.info.app.mobilesafe.activity.DashboardActivity;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.InAppPurchaseFragment;
import com.knowhowprotector.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import storebilling.StoreBillingService;

/** Job 36: the purchase screen and its result, and the premium rule. */
public class PurchaseTest extends AppTestCase {

    /**
     * The four plan buttons; with nothing bought, each must sit in a visible parent and read
     * "Buy".
     */
    private static final int[] BUTTONS = {R.id.button_yearly, R.id.button_halfyearly,
            R.id.button_quarterly, R.id.button_monthly};

    /** The way in: a retention above a week asks for a subscription, and Proceed opens the shop. */
    private static InAppPurchaseFragment openShop(DashboardActivity dashboard) {
        // Choosing 28 days on the retention list while unpaid brings up a confirmation. Accepting
        // it and letting pending work settle leaves the shop as the dashboard's current fragment,
        // so the cast only holds after confirm and settle.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) drawer(dashboard, R.id.nav_settings);
        pick(settings.findPreference("settings_usage_cache"), "28");
        confirm();
        settle();
        return (InAppPurchaseFragment) dashboard.getCurrentFragment();
    }

    /**
     * The cast fails if the id is not a TextView; it holds for the plan buttons and the points
     * label.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidStoreAndOnlyAValidResultSubscribes() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        // The rewarded ad loads on the ads SDK's threads; with no network it fails, quietly.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread are collected here instead of ending the run. The list is
        // checked to be empty afterwards, so the failed ad load must end without an uncaught
        // exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        View shop;
        try {
            shop = openShop(dashboard).getView();
            // Waits until the tracker has logged the failed reward load, so the ad work is done
            // before the old handler goes back.
            until(() -> MobileSafeApp.getTracker().getHits().toString().contains("award_fail"));
        } finally {
            // The previous handler is restored even if opening the shop throws, so later tests
            // keep the usual crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
        for (int button : BUTTONS) {
            assertEquals(View.VISIBLE, ((View) shop.findViewById(button).getParent()).getVisibility());
            assertEquals("Buy", text(shop, button));
        }
        // With no purchase the info panel stays hidden; the second test shows it once a plan is
        // held.
        assertEquals(View.GONE, shop.findViewById(R.id.inapp_info).getVisibility());
        // Tapping Buy only starts the store flow. The subscription comes from the result handed
        // back, so it is still off here.
        shop.findViewById(R.id.button_yearly).performClick();
        settle();
        assertFalse(prefs.isSubscribed());

        // Request code 1001 is the one the activity handles as a purchase, as the last call shows.
        // A cancelled result changes nothing.
        dashboard.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFalse(prefs.isSubscribed());
        // Purchase data that is not valid JSON gives the purchase error snackbar and leaves the
        // user unsubscribed, even with RESULT_OK.
        dashboard.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{productId"));
        assertEquals(dashboard.getString(R.string.error_in_purchase), snackbar(dashboard));
        assertFalse(prefs.isSubscribed());
        // Only RESULT_OK with parseable data naming a product subscribes and shows the purchased
        // message.
        dashboard.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"subscription_yearly\"}"));
        assertTrue(prefs.isSubscribed());
        assertEquals(dashboard.getString(R.string.subscription_purchased), snackbar(dashboard));
    }

    @Test
    public void aPurchaseTheStoreHoldsShowsItsPanelSubscribed() {
        // The purchase is recorded before the screen opens, so the shop sees it while building its
        // buttons.
        StoreBillingService.getInstance().recordPurchase("subscription_quarterly");
        try {
            signIn();
            View shop = openShop(openDashboard()).getView();
            // Only the held plan's button reads as subscribed; the others still say Buy.
            assertEquals(shop.getContext().getString(R.string.label_subscribed), text(shop, R.id.button_quarterly));
            assertEquals("Buy", text(shop, R.id.button_yearly));
            assertEquals(View.VISIBLE, shop.findViewById(R.id.inapp_info).getVisibility());
        } finally {
            // The store instance is shared across tests, so its purchases are cleared even if an
            // assertion fails.
            StoreBillingService.getInstance().clearPurchases();
        }
    }

    @Test
    public void premiumIsASubscriptionOrFourEarnedPoints() {
        signIn();
        DashboardActivity dashboard = openDashboard();
        InAppPurchaseFragment shop = openShop(dashboard);
        // Each call adds one point; the reward item argument is not needed here.
        for (int i = 0; i < 3; i++)
            shop.onRewarded(null);
        assertFalse(prefs.isPremium());
        shop.onRewarded(null);
        // The fourth point crosses the threshold: the points label shows 4 and the same message as
        // a real subscription appears.
        assertTrue(prefs.isPremium());
        assertEquals("4", text(shop.getView(), R.id.inapp_points));
        assertEquals(dashboard.getString(R.string.subscription_purchased), snackbar(dashboard));

        // A spent reward takes four points; a subscription needs none and keeps them.
        prefs.decrementAdAwarded();
        // Four points spent from four leaves zero, so without a subscription premium is gone.
        assertFalse(prefs.isPremium());
        shop.onRewarded(null);
        prefs.setSubscribed(true);
        // Trace: the reward brings points to 1, the subscription is set, and this decrement takes
        // nothing, so points stay at 1 and premium holds through the subscription.
        prefs.decrementAdAwarded();
        assertTrue(prefs.isPremium());
        assertEquals(1, prefs.getAdAwarded());
    }
}
