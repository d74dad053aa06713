/*
 * Connects the fragment's fields and button handlers to views in the inflated layout, and undoes
 * that on unbind. The constructor looks up each id with the required lookups, which throw if a
 * view is missing or has another type. It then attaches click listeners that call the close and
 * share handlers. unbind sets every field it filled back to null and detaches both listeners;
 * target is cleared first, so a second call throws instead of running twice.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.knowhowprotector.R;

public class AppUsageBottomSheetFragment_ViewBinding implements Unbinder {
  private AppUsageBottomSheetFragment target;

  /**
   * Kept only so that unbind can detach their listeners.
   */
  private View closeButtonView;
  private View shareButtonView;

  public AppUsageBottomSheetFragment_ViewBinding(final AppUsageBottomSheetFragment target,
      View source) {
    this.target = target;

    View view;
    // Each description string names the field or method in the error raised when its id is
    // missing.
    target.accessMultiBarChart = Utils.findRequiredViewAsType(source, R.id.chart_abe_multibar, "field 'accessMultiBarChart'", BarChart.class);
    target.usageHbarChart = Utils.findRequiredViewAsType(source, R.id.chart_usage_horizontal_bar, "field 'usageHbarChart'", HorizontalBarChart.class);
    target.appUsageBarChart = Utils.findRequiredViewAsType(source, R.id.chart_app_usage_bar, "field 'appUsageBarChart'", BarChart.class);
    target.flipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'flipper'", ViewFlipper.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.graphDesc = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'graphDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'handleCloseButtonClick'");
    closeButtonView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCloseButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_share, "method 'handleButtonShare'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleButtonShare();
      }
    });
  }

  @Override
  public void unbind() {
    AppUsageBottomSheetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment's view fields are null, so its chart and flipper code
    // must not run until it is bound again.
    target.accessMultiBarChart = null;
    target.usageHbarChart = null;
    target.appUsageBarChart = null;
    target.flipper = null;
    target.bottomNavigationView = null;
    target.title = null;
    target.graphDesc = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
