/*
 * Fills the bottom navigation, flipper and info text fields of AppHideFragment from the inflated
 * view after the base binding has run.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class AppHideFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppHideFragment target;

  public AppHideFragment_ViewBinding(AppHideFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup throws, naming the field, when its id is missing or the view has
    // another type.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.flipper = Utils.findRequiredViewAsType(source, R.id.frag_flipper, "field 'flipper'", ViewFlipper.class);
    target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
  }
}
