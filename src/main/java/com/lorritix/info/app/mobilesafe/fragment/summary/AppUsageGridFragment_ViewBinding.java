/*
 * Binds the grid of AppUsageGridFragment: after the base binding, the GridView with id app_list is
 * found in the source view and assigned to grid; ButterKnife throws if it is absent.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class AppUsageGridFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppUsageGridFragment target;

  public AppUsageGridFragment_ViewBinding(AppUsageGridFragment target, View source) {
    super(target, source);

    this.target = target;

    target.grid = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'grid'", GridView.class);
  }
}
