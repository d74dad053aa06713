/*
 * Connects AppConfigBottomSheetFragment to its layout. The constructor looks up each view by id in
 * source and stores the ones the fragment declares as fields. It gives each clickable view a
 * DebouncingOnClickListener that calls the matching handler. The ids here, not the fragment's bare
 * @OnClick annotations, decide which handler each click reaches. Views with listeners are also
 * kept in private fields, so unbind can detach the listeners after clearing the fragment's fields;
 * unbind may run only once.
 */
package com.lorritix.info.app.mobilesafe.fragment.bottomsheet;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.knowhowprotector.R;

public class AppConfigBottomSheetFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AppConfigBottomSheetFragment target;

  /**
   * Each of these fields keeps a clickable view so unbind can remove its listener without going
   * through the fragment's fields.
   */
  private View viewAllowToTime;

  private View viewAllowFromTime;

  private View viewUsageHour;

  private View viewUsageDay;

  private View viewUsageCount;

  private View viewAlertUsageCount;

  private View viewAlertUsageHour;

  private View viewAllowOk;

  private View viewAllowCancel;

  private View viewUsageOk;

  private View viewUsageCancel;

  private View viewAlertOk;

  private View viewAlertCancel;

  /**
   * If a view is missing or of the wrong type, the lookup throws, and the quoted description names
   * the field and method that needed that view.
   */
  public AppConfigBottomSheetFragment_ViewBinding(final AppConfigBottomSheetFragment target, View source) {
    this.target = target;

    View view;
    // The navigation and flipper are only stored and get no click listener, so the fragment wires
    // the navigation itself in initViews.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    // A view that is both a fragment field and a click target is looked up once and then cast, so
    // a single lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.allow_to_time, "field 'allowToTime' and method 'handleAllowToTimeClick'");
    target.allowToTime = Utils.castView(view, R.id.allow_to_time, "field 'allowToTime'", EditText.class);
    viewAllowToTime = view;
    // The debouncing listener drops repeat clicks that arrive before its reset runs on the main
    // thread, so a quick double tap opens one picker, not two.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAllowToTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.allow_from_time, "field 'allowFromTime' and method 'handleAllowFromTimeClick'");
    target.allowFromTime = Utils.castView(view, R.id.allow_from_time, "field 'allowFromTime'", EditText.class);
    viewAllowFromTime = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAllowFromTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_hour, "field 'usageHour' and method 'handleUsageHour'");
    target.usageHour = Utils.castView(view, R.id.usage_hour, "field 'usageHour'", EditText.class);
    viewUsageHour = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleUsageHour();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_day, "field 'usageDay' and method 'handleUsageDay'");
    target.usageDay = Utils.castView(view, R.id.usage_day, "field 'usageDay'", EditText.class);
    viewUsageDay = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleUsageDay();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_count, "field 'usageCount' and method 'handleUsageCount'");
    target.usageCount = Utils.castView(view, R.id.usage_count, "field 'usageCount'", EditText.class);
    viewUsageCount = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleUsageCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_usage_count, "field 'alertUsageCount' and method 'handleAlertUsageCount'");
    target.alertUsageCount = Utils.castView(view, R.id.alert_usage_count, "field 'alertUsageCount'", EditText.class);
    viewAlertUsageCount = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAlertUsageCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_usage_hour, "field 'alertUsageHour' and method 'handleAlertUsageHour'");
    target.alertUsageHour = Utils.castView(view, R.id.alert_usage_hour, "field 'alertUsageHour'", EditText.class);
    viewAlertUsageHour = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAlertUsageHour();
      }
    });
    // The label is only displayed and changed by the fragment, so it needs no listener.
    target.allowLabel = Utils.findRequiredViewAsType(source, R.id.allow_label, "field 'allowLabel'", TextView.class);
    // The OK and cancel buttons have no fragment field; only this binding holds them, through the
    // private view fields.
    view = Utils.findRequiredView(source, R.id.allow_ok, "method 'handleActionAllowOk'");
    viewAllowOk = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleActionAllowOk();
      }
    });
    // This and the other two cancel buttons lead to handlers that only dismiss the sheet.
    view = Utils.findRequiredView(source, R.id.allow_cancel, "method 'handleActionAllowCancel'");
    viewAllowCancel = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleActionAllowCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_ok, "method 'handleUsageOk'");
    viewUsageOk = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleUsageOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_cancel, "method 'handleUsageCancel'");
    viewUsageCancel = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleUsageCancel();
      }
    });
    // The alert OK reaches handleAlertOk, which also reports through onRuleSaved regardless of the
    // allowed flag.
    view = Utils.findRequiredView(source, R.id.alert_ok, "method 'handleAlertOk'");
    viewAlertOk = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAlertOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_cancel, "method 'handleAlertCancel'");
    viewAlertCancel = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAlertCancel();
      }
    });
  }

  @Override
  public void unbind() {
    AppConfigBottomSheetFragment target = this.target;
    // Clearing target before anything else makes a second call throw here instead of running on
    // already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment's view fields are null, so any handler that reads them
    // must not run after unbind.
    target.bottomNavigationView = null;
    target.viewFlipper = null;
    target.allowToTime = null;
    target.allowFromTime = null;
    target.usageHour = null;
    target.usageDay = null;
    target.usageCount = null;
    target.alertUsageCount = null;
    target.alertUsageHour = null;
    target.allowLabel = null;

    // Removing each listener stops the view from holding an anonymous listener that still refers
    // to the fragment, then the view reference itself is dropped.
    viewAllowToTime.setOnClickListener(null);
    viewAllowToTime = null;
    viewAllowFromTime.setOnClickListener(null);
    viewAllowFromTime = null;
    viewUsageHour.setOnClickListener(null);
    viewUsageHour = null;
    viewUsageDay.setOnClickListener(null);
    viewUsageDay = null;
    viewUsageCount.setOnClickListener(null);
    viewUsageCount = null;
    viewAlertUsageCount.setOnClickListener(null);
    viewAlertUsageCount = null;
    viewAlertUsageHour.setOnClickListener(null);
    viewAlertUsageHour = null;
    viewAllowOk.setOnClickListener(null);
    viewAllowOk = null;
    viewAllowCancel.setOnClickListener(null);
    viewAllowCancel = null;
    viewUsageOk.setOnClickListener(null);
    viewUsageOk = null;
    viewUsageCancel.setOnClickListener(null);
    viewUsageCancel = null;
    viewAlertOk.setOnClickListener(null);
    viewAlertOk = null;
    viewAlertCancel.setOnClickListener(null);
    viewAlertCancel = null;
  }
}
