/*
 * Fills AppHiddenListFragment.grid from the inflated view after the base binding has run.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class AppHiddenListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppHiddenListFragment target;

  public AppHiddenListFragment_ViewBinding(AppHiddenListFragment target, View source) {
    super(target, source);

    this.target = target;

    // A missing app_list view, or one that is not a GridView, raises an exception naming field
    // 'grid' instead of leaving grid null.
    target.grid = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'grid'", GridView.class);
  }
}
