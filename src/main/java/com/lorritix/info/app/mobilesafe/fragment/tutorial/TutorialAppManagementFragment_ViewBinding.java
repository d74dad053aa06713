/*
 * Wires the fragment after the base binding runs: it finds skip_button, assigns it to skipButton,
 * and sends its clicks to handleStartClick.
 */
package com.lorritix.info.app.mobilesafe.fragment.tutorial;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class TutorialAppManagementFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TutorialAppManagementFragment target;

  private View clickView;

  public TutorialAppManagementFragment_ViewBinding(TutorialAppManagementFragment target,
      View source) {
    super(target, source);
    this.target = target;

    View clickView;
    // Fails with a message naming the field and method if the layout has no skip_button, so the
    // layout id and the annotations must match.
    clickView = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'handleStartClick'");
    target.skipButton = Utils.castView(clickView, R.id.skip_button, "field 'skipButton'", ImageView.class);
    this.clickView = clickView;
    // The debouncing listener drops clicks that come too close together, so a fast double tap does
    // not finish the tutorial twice.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleStartClick();
      }
    });
  }
}
