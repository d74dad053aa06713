package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.knowhowprotector.R;

/**
 * Binds the fragment's view fields by id and connects the two click handlers, whose annotations
 * carry no id, to close_button and button_share.
 */
public class PerDayAppUsageBottomSheetFragment_ViewBinding implements Unbinder {
  private PerDayAppUsageBottomSheetFragment target;

  /**
   * Kept so the clicked views stay referenced for as long as this binding exists.
   */
  private View closeButton;
  private View shareButton;

  public PerDayAppUsageBottomSheetFragment_ViewBinding(PerDayAppUsageBottomSheetFragment target,
      View source) {
    this.target = target;

    target.usageAppsHorizontalChart = b_2.a(source, R.id.chart_usage_horizontal_bar, "field 'usageAppsHorizontalChart'", HorizontalBarChart.class);
    target.appAccessLineChart = b_2.a(source, R.id.chart_app_access_line, "field 'appAccessLineChart'", LineChart.class);
    target.topUsagePieChart = b_2.a(source, R.id.chart_top_usage, "field 'topUsagePieChart'", PieChart.class);
    target.flipper = b_2.a(source, R.id.view_flipper, "field 'flipper'", ViewFlipper.class);
    target.bottomNavigationView = b_2.a(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    // The title id is taken from another package's R class; it must still point at the layout's
    // title view.
    target.title = b_2.a(source, com.facebook.stetho.R.id.title, "field 'title'", TextView.class);
    target.graphDesc = b_2.a(source, R.id.info_text, "field 'graphDesc'", TextView.class);
    View view;
    // The close button's id is supplied here because handleCloseButtonClick is annotated without
    // one.
    view = b_2.a(source, R.id.close_button, "method 'handleCloseButtonClick'");
    closeButton = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.handleCloseButtonClick();
      }
    });
    view = b_2.a(source, R.id.button_share, "method 'handleButtonShare'");
    shareButton = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.handleButtonShare();
      }
    });
  }
}
