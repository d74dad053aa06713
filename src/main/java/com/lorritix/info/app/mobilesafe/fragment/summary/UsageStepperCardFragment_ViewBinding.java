/*
 * Binds the five TextViews of the usage card layout to UsageStepperCardFragment's fields, after
 * the base fragment's bindings.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class UsageStepperCardFragment_ViewBinding extends BaseFragment_ViewBinding {
  private UsageStepperCardFragment target;

  public UsageStepperCardFragment_ViewBinding(UsageStepperCardFragment target, View source) {
    super(target, source);
    this.target = target;

    // Every lookup is required: binding fails if any of these ids is missing or is not a TextView.
    // Each assignment is independent, so their order does not matter.
    target.blocked = Utils.findRequiredViewAsType(source, R.id.card_blocked, "field 'blocked'", TextView.class);
    target.exempted = Utils.findRequiredViewAsType(source, R.id.card_exempted, "field 'exempted'", TextView.class);
    target.accessed = Utils.findRequiredViewAsType(source, R.id.card_accessed, "field 'accessed'", TextView.class);
    target.usage = Utils.findRequiredViewAsType(source, R.id.card_usage, "field 'usage'", TextView.class);
    target.used = Utils.findRequiredViewAsType(source, R.id.card_used, "field 'used'", TextView.class);
  }
}
