/*
 * Main screen: a drawer-based shell that swaps fragments into content_frame as menu items are
 * chosen, logging an analytics event for most choices. navigateTo is the single path for switching
 * screens, used by both the drawer and onResume, and it pops the screen above the first back-stack
 * entry before showing a new one. A back-stack listener switches the toolbar between the drawer
 * toggle and an up arrow, while onBackPressed weighs drawer state, stack depth and the current
 * fragment to choose between popping, opening the drawer and finishing. On each resume a stored
 * password forces password auth until the session is marked logged.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppHideFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppManagementFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppUninstallFragment;
import com.lorritix.info.app.mobilesafe.fragment.dashboard.DashboardHomeFragmentV2;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.FeedbackFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.HelpFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.InAppPurchaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.SettingsFragment;
import com.lorritix.info.app.mobilesafe.fragment.oneapp.OneAppFragment;
import com.lorritix.info.app.mobilesafe.fragment.setup.OnboardingStepperFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.AppUsageFragment;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

public class DashboardActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;

    /**
     * Kept as a field so the back-stack listener can swap its toolbar click handler and indicator.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * The toggle's own toolbar click handler, saved here so it can be restored when the stack
     * shrinks back to one entry after backClickListener replaced it.
     */
    View.OnClickListener toggleNavClickListener;

    /**
     * Makes the toolbar's up arrow act exactly like the system back key, including the drawer and
     * fragment checks in onBackPressed.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            onBackPressed();

        }

    };


    @Override
    protected void afterCreate() {

        setSupportActionBar(toolbar);
        navigationView.setItemIconTintList(null);
        // Cleared on every creation, so onResume asks for the password again when one is set,
        // until something marks the session logged.
        getSession().setLogged(false);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        toggleNavClickListener = drawerToggle.getToolbarNavigationClickListener();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: home plus one pushed screen gives 2 entries, so the up arrow replaces
                // the drawer icon; popping back to 1 restores the hamburger and its saved click
                // handler.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

                    drawerToggle.setToolbarNavigationClickListener(backClickListener);

                    drawerToggle.setDrawerIndicatorEnabled(false);

                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    getSupportActionBar().setDisplayShowHomeEnabled(true);

                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                    drawerToggle.setToolbarNavigationClickListener(toggleNavClickListener);

                    drawerToggle.setDrawerIndicatorEnabled(true);

                    getSupportActionBar().setDisplayShowHomeEnabled(false);

                }
            }
        });

        // In usage mode these four entries are removed from the drawer, so the menu can no longer
        // send their ids to navigateTo.
        if (AppUtils.isUsageEnabled()) {
            Menu menu = navigationView.getMenu();

            menu.removeItem(R.id.nav_one_app_mode);
            menu.removeItem(R.id.nav_apps);
            menu.removeItem(R.id.nav_setup);
            menu.removeItem(R.id.nav_help);

        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // While onboarding is on screen, resume does nothing: no home fallback, no password check
        // and no sync.
        if (getCurrentFragment() instanceof OnboardingStepperFragment) {
            return;
        }

        // An empty stack means nothing is shown yet, so home is loaded as the first screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            navigateTo(R.id.nav_home);
        }

        // Sync runs only when no password is set or the session is already logged; otherwise
        // password auth is opened first.
        if (!TextUtils.isEmpty(getSession().getPassword()) && !getSession().isLogged()) {
            UiUtils.openPasswordAuth(this);
        } else {
            syncAccount();

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // An open drawer finishes the activity rather than closing it; with handleBackPressed this
        // means that on home the first back opens the drawer and the second exits.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Used by navigateTo to remove the current top screen before a new one is shown; with one
     * entry or none it does nothing. It calls the superclass handler directly, bypassing this
     * class's drawer and fragment checks.
     */
    private void popBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        }
    }

    /**
     * Handles back when exactly one entry is on the stack, choosing by the fragment currently in
     * content_frame.
     */
    private void handleBackPressed() {
        if (getCurrentFragment() instanceof OnboardingStepperFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (getCurrentFragment() instanceof DashboardHomeFragmentV2) {
            // On home, a shown tour guide is closed first; otherwise the drawer opens instead of
            // exiting.
            if (isTourGuideShown()) {
                dismissTourGuide();
            } else {
                drawer.openDrawer(GravityCompat.START);
                analytics.logEvent("dashboard_exit_click");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        navigateTo(item.getItemId());
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected in the navigation view.
        return true;
    }

    private void navigateTo(int navigationItemId) {

        Fragment currentFragment = getCurrentFragment();

        Fragment fragmentToShow = null;

        // Each case builds a fragment only when a different one is showing, yet logs its analytics
        // event either way, so choosing the current screen again changes nothing but the log.
        switch (navigationItemId) {
            case R.id.nav_home:
                if (!(currentFragment instanceof DashboardHomeFragmentV2)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, DashboardHomeFragmentV2.class);
                }
                analytics.logEvent("menu_dashboard_click");
                break;

            case R.id.nav_apps:
                if (!(currentFragment instanceof AppManagementFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, AppManagementFragment.class);
                }
                analytics.logEvent("menu_appmanagement_click");
                break;

            case R.id.nav_app_config:
                if (!(currentFragment instanceof AppHideFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, AppHideFragment.class);
                }
                analytics.logEvent("menu_cofig_app_click");
                break;

            case R.id.nav_app_uninstall:
                if (!(currentFragment instanceof AppUninstallFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, AppUninstallFragment.class);
                }
                break;

            case R.id.nav_one_app_mode:
                if (!(currentFragment instanceof OneAppFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, OneAppFragment.class);
                }
                analytics.logEvent("menu_oneappmode_click");
                break;

            case R.id.nav_usage:
                if (!(currentFragment instanceof AppUsageFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, AppUsageFragment.class);
                }
                analytics.logEvent("menu_usagesummary_click");
                break;

            case R.id.nav_settings:
                if (!(currentFragment instanceof SettingsFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, SettingsFragment.class);
                }
                analytics.logEvent("menu_settings_click");
                break;

            case R.id.nav_setup:
                if (!(currentFragment instanceof OnboardingStepperFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, OnboardingStepperFragment.class);
                }
                analytics.logEvent("menu_onboarding_click");
                break;

            case R.id.nav_help:
                if (!(currentFragment instanceof HelpFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, HelpFragment.class);
                }
                break;

            // Share opens the share flow without changing screens and returns before the options
            // menu is invalidated.
            case R.id.nav_share:
                AppUtils.shareApp(this);
                analytics.logEvent("menu_appshare_click");
                return;

            case R.id.nav_feedback:
                if (!(currentFragment instanceof FeedbackFragment)) {
                    fragmentToShow = UiUtils.getOrCreateFragment(this, FeedbackFragment.class);
                }
                analytics.logEvent("menu_feedback_click");
                break;

            // Unknown ids leave fragmentToShow null, so only the options menu is refreshed.
            default:
                break;

        }

        if (fragmentToShow != null) {
            // Example: with home and apps on the stack, choosing settings pops apps first, so
            // settings is shown directly above home.
            popBackStack();
            UiUtils.showFragment(this, fragmentToShow, true);
        }

        invalidateOptionsMenu();

    }


    /**
     * Returns whatever fragment occupies content_frame, or null before the first one is shown.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1001 goes straight to the purchase fragment only while it is on screen; any
        // other code, or 1001 with another fragment shown, goes to the superclass.
        if (requestCode == 1001 && getCurrentFragment() instanceof InAppPurchaseFragment) {

            getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dashboard;
    }

}
