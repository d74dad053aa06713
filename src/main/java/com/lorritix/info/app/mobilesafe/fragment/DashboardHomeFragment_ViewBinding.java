/*
 * Binds the dashboard fragment's views and click handlers from an inflated layout. The base
 * binding runs first; then six display views (four text labels and two charts) are looked up and
 * assigned straight into the fragment's fields. Fourteen clickable views are then each wired to a
 * handler method on the fragment. Only three of them (allow status, history grid, daily grid) are
 * also cast and stored as fragment fields; the other eleven only get listeners. Every lookup is
 * required, so a layout missing any of these ids, or holding a view of the wrong type, makes the
 * whole constructor throw rather than leave a null field.
 */
package com.lorritix.info.app.mobilesafe.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.knowhowprotector.R;

public class DashboardHomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private DashboardHomeFragment target;

  /**
   * Each clickable view found in the constructor is kept in one of these fields once its listener
   * is attached.
   */
  private View allowStatusView;
  private View historyGridView ;
  private View dailyGridView ;
  private View appManagementButton ;
  private View barPanel ;
  private View hbarPanel ;
  private View usedAppsLayout;
  private View usageLayout;
  private View usageSummaryButton;
  private View settingsButton ;
  private View uninstallButton;
  private View oneAppModeButton;
  private View appConfigButton;
  private View feedbackButton;

  public DashboardHomeFragment_ViewBinding(DashboardHomeFragment target, View source) {
    // The base class binds its own views first, so the fragment's shared fields are filled before
    // the dashboard-specific ones.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException whose message includes the given
    // field description if the id is absent or the view is not of the requested class.
    target.usedApps = Utils.findRequiredViewAsType(source, R.id.used_apps, "field 'usedApps'", TextView.class);
    target.usageTime = Utils.findRequiredViewAsType(source, R.id.usage_time, "field 'usageTime'", TextView.class);
    // The layout must declare BarChart at bar_dashboard and HorizontalBarChart at hbar_dashboard,
    // or the type check fails.
    target.appUsageBarChart = Utils.findRequiredViewAsType(source, R.id.bar_dashboard, "field 'appUsageBarChart'",
        BarChart.class);
    target.usageAppsHorizontalChart = Utils.findRequiredViewAsType(source, R.id.hbar_dashboard, "field 'usageAppsHorizontalChart'",
            HorizontalBarChart.class);

    target.fromInfo = Utils.findRequiredViewAsType(source, R.id.from_info, "field 'fromInfo'", TextView.class);
    target.topUsageLabel = Utils.findRequiredViewAsType(source, R.id.top_usage_label, "field 'topUsageLabel'",
        TextView.class);

    // One local is reused for every clickable view: find it, cast and assign it where the fragment
    // has a field, keep it, then attach the listener.
    View view;
    // The description names both the field and the method, so a missing id reports both in the
    // exception message.
    view = Utils.findRequiredView(source, R.id.allow_status_button, "field 'allowStatusButton' and method 'handleEnableToggle'");
    // castView checks that the view found above is an ImageView before it is stored in the
    // fragment.
    target.allowStatusButton = Utils.castView(view,
        R.id.allow_status_button, "field 'allowStatusButton'", ImageView.class);
     allowStatusView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // double tap calls the handler once; the clicked view p0 is ignored because the handlers take
    // no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleEnableToggle();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_grid, "field 'historyGrid' and method 'handleHistoryGridClick'");
    target.historyGrid = Utils.castView(view, R.id.history_grid, "field 'historyGrid'",
        ImageView.class);
     historyGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleHistoryGridClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.daily_grid, "field 'dailyGrid' and method 'handleDailyGridClick'");
    target.dailyGrid = Utils.castView(view, R.id.daily_grid, "field 'dailyGrid'", ImageView.class);
     dailyGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleDailyGridClick();
      }
    });
    // From here on, views are only wired to methods; the fragment has no field for them and cannot
    // reach them through this binding.
    view = Utils.findRequiredView(source, R.id.button_app_management, "method 'handleAppManagementClick'");
     appManagementButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAppManagementClick();
      }
    });
    // The click target is the bar_panel id, not the bar_dashboard chart bound above, so the chart
    // itself gets no listener here.
    view = Utils.findRequiredView(source, R.id.bar_panel, "method 'handleBarChartClick'");
     barPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleBarChartClick();
      }
    });
    // Same pattern for the horizontal chart: the hbar_panel id receives the click, not
    // hbar_dashboard.
    view = Utils.findRequiredView(source, R.id.hbar_panel, "method 'handleHbarChartClick'");
     hbarPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleHbarChartClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.used_apps_layout, "method 'handleUsedAppsPanelClick'");
     usedAppsLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleUsedAppsPanelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_layout, "method 'handleUsageClick'");
    usageLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleUsageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_usage_summary, "method 'handleUsageSummaryClick'");
     usageSummaryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleUsageSummaryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_settings, "method 'handleSettingsClick'");
     settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_app_uninstall, "method 'handleUninstallClick'");
     uninstallButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleUninstallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_one_app_mode, "method 'handleOneAppModeClick'");
     oneAppModeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleOneAppModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_app_config, "method 'handleAppConfig'");
     appConfigButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAppConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_feedback, "method 'handleFeedbackClick'");
    feedbackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleFeedbackClick();
      }
    });
  }
}
