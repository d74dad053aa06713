/*
 * Binds the stepper view from the inflated layout to UsageStepperFragment's stepper field, after
 * the base fragment's bindings.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.view.View;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

import me.drozdzynski.library.steppers.SteppersView;

public class UsageStepperFragment_ViewBinding extends BaseFragment_ViewBinding {
  private UsageStepperFragment target;

  public UsageStepperFragment_ViewBinding(UsageStepperFragment target, View source) {
    super(target, source);
    this.target = target;

    // A required binding: it fails if the layout has no stepper id or that view is not a
    // SteppersView.
    target.stepper = Utils.findRequiredViewAsType(source, R.id.stepper, "field 'stepper'", SteppersView.class);
  }
}
