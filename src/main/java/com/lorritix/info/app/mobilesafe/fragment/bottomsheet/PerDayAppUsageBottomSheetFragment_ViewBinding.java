/*
 * Connects the fragment's view fields and click handlers to the inflated sheet layout: the
 * constructor looks up each view by id, failing if a required view is missing or of another type,
 * and hooks the close and share buttons to the fragment through debounced click listeners. unbind
 * reverses this once, clearing the fields and listeners.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.knowhowprotector.R;

public class PerDayAppUsageBottomSheetFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PerDayAppUsageBottomSheetFragment target;

  /**
   * Kept so unbind can remove the listeners set on these buttons.
   */
  private View closeButton;
  private View shareButton;

  public PerDayAppUsageBottomSheetFragment_ViewBinding(PerDayAppUsageBottomSheetFragment target,
      View source) {
    this.target = target;

    // The string names the field in the error thrown when the view is absent or not a
    // HorizontalBarChart.
    target.usageAppsHorizontalChart = Utils.findRequiredViewAsType(source, R.id.chart_usage_horizontal_bar, "field 'usageAppsHorizontalChart'", HorizontalBarChart.class);
    target.appAccessLineChart = Utils.findRequiredViewAsType(source, R.id.chart_app_access_line, "field 'appAccessLineChart'", LineChart.class);
    target.topUsagePieChart = Utils.findRequiredViewAsType(source, R.id.chart_top_usage, "field 'topUsagePieChart'", PieChart.class);
    target.flipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'flipper'", ViewFlipper.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    // The title id is taken from the app's own R class; it must point at the layout's
    // title view.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.graphDesc = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'graphDesc'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.close_button, "method 'handleCloseButtonClick'");
    closeButton = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // dismisses once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleCloseButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_share, "method 'handleButtonShare'");
    shareButton = view;
    // Routes taps on button_share to the fragment's share handler with the same debouncing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleButtonShare();
      }
    });
  }

  @Override
  public void unbind() {
    PerDayAppUsageBottomSheetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usageAppsHorizontalChart = null;
    target.appAccessLineChart = null;
    target.topUsagePieChart = null;
    target.flipper = null;
    target.bottomNavigationView = null;
    target.title = null;
    target.graphDesc = null;

    // Clearing the listeners stops the buttons from calling into the fragment after unbinding.
    closeButton.setOnClickListener(null);
    closeButton = null;
    shareButton.setOnClickListener(null);
    shareButton = null;
  }
}
