/*
 * Binds the grid view from the inflated layout to PerDayUsageGridFragment's grid field, on top of
 * the base fragment's bindings.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class PerDayUsageGridFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PerDayUsageGridFragment target;

  public PerDayUsageGridFragment_ViewBinding(PerDayUsageGridFragment target, View source) {
    super(target, source);
    this.target = target;

    // A required binding: ButterKnife fails at bind time if the layout lacks this id or it is not
    // a GridView.
    target.grid = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'grid'", GridView.class);
  }
}
