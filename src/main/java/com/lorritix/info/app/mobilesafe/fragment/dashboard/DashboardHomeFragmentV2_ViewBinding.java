/*
 * Connects the dashboard fragment's fields to views in its inflated layout and sends taps on six
 * cards to its click methods. The parent binding runs first. Each plain field is then looked up by
 * id and type. Each clickable card is looked up once, cast to its card class, stored, and given a
 * listener that calls the matching fragment method. Any lookup throws when an id is missing or its
 * view has the wrong type, so the layout must contain every id used here.
 */
package com.lorritix.info.app.mobilesafe.fragment.dashboard;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class DashboardHomeFragmentV2_ViewBinding extends BaseFragment_ViewBinding {

    private DashboardHomeFragmentV2 target;

    /**
     * One reference for each clickable card, kept alongside the listener attached to it below.
     */
    private View viewUsedApps;
    private View viewAppUsage;
    private View viewRules;
    private View viewAppConfig;
    private View viewSettings;
    private View viewTopFive;

    public DashboardHomeFragmentV2_ViewBinding(DashboardHomeFragmentV2 target, View source) {
        super(target, source);

        this.target = target;

        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_linear_layout, "field 'rootView'",
                LinearLayout.class);
        target.usageTrendView = Utils.findRequiredViewAsType(source, R.id.dashboard_usage_trend_view,
                "field 'usageTrendView'", DashboardUsageTrendView.class);
        // The quoted text names both the field and the click method, and it appears in the error
        // thrown when the id is missing.
        View usedAppsView = Utils.findRequiredView(source, R.id.dashboard_used_apps_view,
                "field 'usedAppsView' and method 'usedAppsViewClick'");
        // castView throws if the found view is not a DashboardUsedAppsView.
        target.usedAppsView = Utils.castView(usedAppsView, R.id.dashboard_used_apps_view,
                "field 'usedAppsView'",
                DashboardUsedAppsView.class);
        viewUsedApps = usedAppsView;
        // The debouncing listener collapses rapid repeated taps, so a quick double tap runs the
        // handler once and opens one fragment.
        usedAppsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.usedAppsViewClick();
            }
        });
        // The same lookup, cast, store and listener steps follow for each remaining clickable
        // card.
        View appUsageView = Utils.findRequiredView(source, R.id.dashboard_app_usage_view,
                "field 'appUsageView' and method 'appUsageViewClick'");
        target.appUsageView = Utils.castView(appUsageView, R.id.dashboard_app_usage_view, "field 'appUsageView'",
                DashboardAppUsageView.class);
        viewAppUsage = appUsageView;
        appUsageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.appUsageViewClick();
            }
        });
        View rulesView =
                Utils.findRequiredView(source, R.id.dashboard_rules_view, "field 'rulesView' and method 'rulesViewClick'");
        target.rulesView = Utils.castView(rulesView, R.id.dashboard_rules_view, "field 'rulesView'",
                DashboardRulesView.class);
        viewRules = rulesView;
        rulesView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rulesViewClick();
            }
        });
        View appConfigView = Utils.findRequiredView(source, R.id.dashboard_app_config_view,
                "field 'appConfigView' and method 'configViewClick'");
        target.appConfigView = Utils.castView(appConfigView, R.id.dashboard_app_config_view,
                "field 'appConfigView'",
                DashboardAppConfigView.class);
        viewAppConfig = appConfigView;
        appConfigView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.configViewClick();
            }
        });
        // The setup card is bound to the field criticalSettingsView, and its taps go to
        // settingsViewClick.
        View dashboardAppSettingsView = Utils.findRequiredView(source, R.id.dashboard_app_settings_view,
                "field 'criticalSettingsView' and method 'settingsViewClick'");
        target.criticalSettingsView = Utils.castView(dashboardAppSettingsView,
                R.id.dashboard_app_settings_view, "field 'criticalSettingsView'",
                DashboardSettingsView.class);
        viewSettings = dashboardAppSettingsView;
        dashboardAppSettingsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.settingsViewClick();
            }
        });
        // topFiveViewClick reads selectedDate when the tap happens, not when this binding is made.
        View dashboardTopfiveView = Utils.findRequiredView(source, R.id.dashboard_topfive_view,
                "field 'topFiveAppsView' and method 'topFiveViewClick'");
        target.topFiveAppsView = Utils.castView(dashboardTopfiveView, R.id.dashboard_topfive_view,
                "field 'topFiveAppsView'",
                DashboardTopFiveAppsView.class);
        viewTopFive = dashboardTopfiveView;
        dashboardTopfiveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.topFiveViewClick();
            }
        });
        // The remaining fields have no click handler, so each is looked up by id and type in one
        // step.
        target.usageHistoryView = Utils.findRequiredViewAsType(source, R.id.dashboard_app_history_view,
                "field 'usageHistoryView'", DashboardUsageHistoryView.class);
        target.graphRootLayout = Utils.findRequiredViewAsType(source, R.id.graph_root_layout, "field 'graphRootLayout'",
                LinearLayout.class);
        target.scrollGraphs = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_graphs, "field 'scrollGraphs'",
                HorizontalScrollView.class);
    }
}
