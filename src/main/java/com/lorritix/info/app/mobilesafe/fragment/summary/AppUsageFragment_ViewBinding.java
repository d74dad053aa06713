/*
 * Binds the list view of AppUsageFragment: after the base binding, the ListView with id app_list
 * is found in the source view and assigned to appList; ButterKnife throws if it is absent.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class AppUsageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppUsageFragment target;

  public AppUsageFragment_ViewBinding(AppUsageFragment target, View source) {
    super(target, source);

    this.target = target;

    target.appList = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'appList'", ListView.class);
  }
}
