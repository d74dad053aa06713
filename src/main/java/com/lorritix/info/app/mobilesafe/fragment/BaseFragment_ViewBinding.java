/*
 * Fills the four BaseFragment view fields from a source view and clears them again on unbind; each
 * lookup throws if the id is absent or the view has another type.
 */
package com.lorritix.info.app.mobilesafe.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.knowhowprotector.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.base_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_to_show, "field 'content'", FrameLayout.class);
    target.flipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'flipper'", ViewFlipper.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    BaseFragment target = this.target;
    // target is nulled after the first unbind, so a second call throws instead of repeating
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.content = null;
    target.flipper = null;
    target.adView = null;
  }
}
