/*
 * Binds skip_button into the fragment's skipButton and sends its clicks to handleStartClick, after
 * the base binding has set up the inherited fields.
 */
package com.lorritix.info.app.mobilesafe.fragment.tutorial;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class TutorialConfigAppsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TutorialConfigAppsFragment target;

  private View clickView;

  public TutorialConfigAppsFragment_ViewBinding(TutorialConfigAppsFragment target, View source) {
    super(target, source);
    this.target = target;

    View clickView;
    // Fails with a message naming field and method if fragment_tutorial_customapp lacks
    // skip_button, so ids must match.
    clickView = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'handleStartClick'");
    target.skipButton = Utils.castView(clickView, R.id.skip_button, "field 'skipButton'", ImageView.class);
    this.clickView = clickView;
    // The debounced listener ignores clicks that come too close together, so a quick double tap
    // calls handleStartClick once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleStartClick();
      }
    });
  }
}
