package com.lorritix.info.app.mobilesafe.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.google.android.gms.ads.AdView;
import com.knowhowprotector.R;

/**
 * Fills BaseFragment's bound fields from the inflated fragment_base hierarchy.
 */
public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    target.progressBar = b_2.a(source, R.id.base_progress_bar, "field 'progressBar'", ProgressBar.class);
    // Same id as the frame that holds contentView, so content is the parent of the subclass
    // layout.
    target.content = b_2.a(source, R.id.content_to_show, "field 'content'", FrameLayout.class);
    target.flipper = b_2.a(source, R.id.view_flipper, "field 'flipper'", ViewFlipper.class);
    target.adView = b_2.a(source, R.id.adView, "field 'adView'", AdView.class);
  }
}
