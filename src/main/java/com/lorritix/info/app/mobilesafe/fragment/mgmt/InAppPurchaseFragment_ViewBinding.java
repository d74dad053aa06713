/*
 * Connects InAppPurchaseFragment's fields to views in the inflated layout and routes clicks to its
 * handler methods. After the base binding's constructor runs, each required view is looked up by
 * id and cast to its field's type. Each clickable view is kept in a private field and given a
 * debouncing listener that calls the fragment method. A missing or wrongly typed view fails at
 * lookup, and the quoted field and method names go into the error message.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class InAppPurchaseFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept alongside the clickable views; the listeners capture the constructor parameter, not this
   * field.
   */
  private InAppPurchaseFragment target;

  /**
   * Each of these views holds one view that has a click listener attached, one per handler wired
   * in the constructor. The monthly learn view is not among them.
   */
  private View buttonYearlyView;

  private View buttonHalfYearlyView;

  private View buttonQuarterlyView;

  private View buttonMonthlyView;

  private View learnYearlyView;

  private View learnHalfYearlyView;

  private View learnQuarterlyView;

  private View buttonWatchAdView;

  /**
   * Holds the ad learn-more view, whose clicks go to handleMonthlyLearnMore.
   */
  private View adLearnMoreView;

  public InAppPurchaseFragment_ViewBinding(final InAppPurchaseFragment target, View source) {
    super(target, source);

    this.target = target;

    target.panelYearly = Utils.findRequiredViewAsType(source, R.id.panel_yearly, "field 'panelYearly'", LinearLayout.class);
    target.panelHalfYearly = Utils.findRequiredViewAsType(source, R.id.panel_halfyearly, "field 'panelHalfYearly'", LinearLayout.class);
    target.panelQuartrly = Utils.findRequiredViewAsType(source, R.id.panel_quarterly, "field 'panelQuartrly'", LinearLayout.class);
    target.panelMonthly = Utils.findRequiredViewAsType(source, R.id.panel_monthly, "field 'panelMonthly'", LinearLayout.class);
    target.yearlyPrice = Utils.findRequiredViewAsType(source, R.id.yearly_price, "field 'yearlyPrice'", TextView.class);
    target.halfYearlyPrice = Utils.findRequiredViewAsType(source, R.id.halfyearly_price, "field 'halfYearlyPrice'", TextView.class);
    target.quarterlyPrice = Utils.findRequiredViewAsType(source, R.id.quarterly_price, "field 'quarterlyPrice'", TextView.class);
    target.monthlyPrice = Utils.findRequiredViewAsType(source, R.id.monthly_price, "field 'monthlyPrice'", TextView.class);
    // The same local view variable is reused for every clickable view: it is looked up once, cast
    // into the fragment field, remembered, then given its listener.
    View view = Utils.findRequiredView(source, R.id.button_yearly, "field 'buttonYearly' and method 'handleYearlyClick'");
    target.buttonYearly = Utils.castView(view, R.id.button_yearly, "field 'buttonYearly'", TextView.class);
    buttonYearlyView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so rapid taps do not start the purchase flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleYearlyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_halfyearly, "field 'buttonHalfYearly' and method 'handleHalfYearlyClick'");
    target.buttonHalfYearly = Utils.castView(view, R.id.button_halfyearly, "field 'buttonHalfYearly'", TextView.class);
    buttonHalfYearlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleHalfYearlyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_quarterly, "field 'buttonQuarterly' and method 'handleQuarterlyClick'");
    target.buttonQuarterly = Utils.castView(view, R.id.button_quarterly, "field 'buttonQuarterly'", TextView.class);
    buttonQuarterlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleQuarterlyClick();
      }
    });
    // The monthly button calls handleMontlyClick, spelled as in the fragment.
    view = Utils.findRequiredView(source, R.id.button_monthly, "field 'buttonMonthly' and method 'handleMontlyClick'");
    target.buttonMonthly = Utils.castView(view, R.id.button_monthly, "field 'buttonMonthly'", TextView.class);
    buttonMonthlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMontlyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.yearly_learn, "field 'learnYearly' and method 'handleYearlyLearnMore'");
    target.learnYearly = Utils.castView(view, R.id.yearly_learn, "field 'learnYearly'", TextView.class);
    learnYearlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleYearlyLearnMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.halfyearly_learn, "field 'learnHalfYearly' and method 'handleHalfYearlyLearnMore'");
    target.learnHalfYearly = Utils.castView(view, R.id.halfyearly_learn, "field 'learnHalfYearly'", TextView.class);
    learnHalfYearlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleHalfYearlyLearnMore();
      }
    });
    // The monthly learn view is bound as a plain field with no click listener, so tapping it does
    // nothing. handleMonthlyLearnMore is reached through the monthly_ad_learn view instead.
    target.learnMonthly = Utils.findRequiredViewAsType(source, R.id.monthly_learn, "field 'learnMonthly'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quarterly_learn, "field 'learnQuarterly' and method 'handleQuarterlyLearnMore'");
    target.learnQuarterly = Utils.castView(view, R.id.quarterly_learn, "field 'learnQuarterly'", TextView.class);
    learnQuarterlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleQuarterlyLearnMore();
      }
    });
    target.inappInfo = Utils.findRequiredViewAsType(source, R.id.inapp_info, "field 'inappInfo'", LinearLayout.class);
    // Clicks here reach handleWatchAd, which relies on the fragment's rewarded ad already
    // existing.
    view = Utils.findRequiredView(source, R.id.button_watch_Ad, "field 'buttonAd' and method 'handleWatchAd'");
    target.buttonAd = Utils.castView(view, R.id.button_watch_Ad, "field 'buttonAd'", TextView.class);
    buttonWatchAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleWatchAd();
      }
    });
    target.pointText = Utils.findRequiredViewAsType(source, R.id.inapp_points, "field 'pointText'", TextView.class);
    // Clicks on this view call handleMonthlyLearnMore, which opens HelpFragment just as the other
    // learn-more handlers do.
    view = Utils.findRequiredView(source, R.id.monthly_ad_learn, "field 'adLearnMore' and method 'handleMonthlyLearnMore'");
    target.adLearnMore = Utils.castView(view, R.id.monthly_ad_learn, "field 'adLearnMore'", TextView.class);
    adLearnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMonthlyLearnMore();
      }
    });
  }
}
