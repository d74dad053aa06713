/*
 * Binds the rule configuration fragment. After the base binding runs, it finds and assigns the
 * rule list. It then finds the allow, block and add-rule views, assigns each to its fragment
 * field, and attaches a debouncing click listener that calls handleAllowClick, handleBlockClick or
 * onAddRuleClicked. Every lookup is required, so a missing id or a view of the wrong type makes
 * the constructor throw.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class AppConfigFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppConfigFragment target;
  /**
   * The three clickable views are kept here once their listeners are attached.
   */
  private  View allowButtonView;
  private  View blockButtonView;
  private View addRuleView;

  public AppConfigFragment_ViewBinding(AppConfigFragment target, View source) {
    super(target, source);

    this.target = target;

    target.ruleList = Utils.findRequiredViewAsType(source, R.id.rule_list, "field 'ruleList'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.allow_button, "field 'allowButton' and method 'handleAllowClick'");
    target.allowButton = Utils.castView(view, R.id.allow_button, "field 'allowButton'", TextView.class);
    allowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAllowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.block_button, "field 'blockButton' and method 'handleBlockClick'");
    target.blockButton = Utils.castView(view, R.id.block_button, "field 'blockButton'", TextView.class);
    blockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleBlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_rule, "field 'addRule' and method 'onAddRuleClicked'");
    // The view at add_rule must be a design-library FloatingActionButton, matching the fragment's
    // field type.
    target.addRule = Utils.castView(view, R.id.add_rule, "field 'addRule'", FloatingActionButton.class);
     addRuleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddRuleClicked();
      }
    });
  }
}
