/*
 * Binds TermsAndConditionsFragment's web view and agree button from the layout and attaches
 * debouncing click listeners that call its agree and cancel handlers. A missing view fails the
 * lookup.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class TermsAndConditionsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TermsAndConditionsFragment target;

  private View buttonAgreeView;

  /**
   * Kept only for its listener; the fragment has no field for the cancel button.
   */
  private View buttonCancelView;

  public TermsAndConditionsFragment_ViewBinding(final TermsAndConditionsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.terms_webview, "field 'webView'", WebView.class);
    View view = Utils.findRequiredView(source, R.id.button_agree, "field 'buttonAgree' and method 'handleAgreeButtonClick'");
    target.buttonAgree = Utils.castView(view, R.id.button_agree, "field 'buttonAgree'", TextView.class);
    buttonAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAgreeButtonClick();
      }
    });
    // Looked up without a cast, because only its click handler is bound, not a field.
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'handleButtonCancel'");
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleButtonCancel();
      }
    });
  }
}
