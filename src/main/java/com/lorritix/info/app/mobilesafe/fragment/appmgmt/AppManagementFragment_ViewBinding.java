/*
 * Fills the list and scroll bar fields of AppManagementFragment from the inflated view after the
 * base binding has run.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

public class AppManagementFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppManagementFragment target;

  public AppManagementFragment_ViewBinding(AppManagementFragment target, View source) {
    super(target, source);

    this.target = target;

    // A missing id or a view of another type throws with the field's name instead of leaving
    // usageList or scrollBar null.
    target.usageList = Utils.findRequiredViewAsType(source, R.id.usage_list_view, "field 'usageList'", RecyclerView.class);
    target.scrollBar = Utils.findRequiredViewAsType(source, R.id.drag_scroll_bar, "field 'scrollBar'", DragScrollBar.class);
  }
}
