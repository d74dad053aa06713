/*
 * Binds the list view of AppPerDayUsageFragment: after the base binding, the ListView with id
 * app_list is found in the source view and assigned to appList, and ButterKnife throws if it is
 * absent or of another type.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class AppPerDayUsageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppPerDayUsageFragment target;

  public AppPerDayUsageFragment_ViewBinding(AppPerDayUsageFragment target, View source) {
    super(target, source);

    this.target = target;

    target.appList = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'appList'", ListView.class);
  }
}
