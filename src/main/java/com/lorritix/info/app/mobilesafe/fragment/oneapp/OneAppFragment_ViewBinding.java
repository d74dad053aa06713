/*
 * Wires OneAppFragment to its layout: each bound field is filled from the inflated source view,
 * and each click handler is attached to its view. A view that carries both a field and a handler
 * is found once with findRequiredView and cast to the field type. It is then kept in a matching
 * view field and given a DebouncingOnClickListener that forwards to the fragment method. The
 * superclass constructor runs first with the same target and source.
 */
package com.lorritix.info.app.mobilesafe.fragment.oneapp;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class OneAppFragment_ViewBinding extends BaseFragment_ViewBinding {

    private OneAppFragment target;
    private View                       oneAppSwitchView;
    private View                       appEditView;
    private View                       allowButtonView;
    private View                       blockButtonView;
    private View                       enableButtonView;

    public OneAppFragment_ViewBinding(final OneAppFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, so dropping one of these views from the layout shows up here at bind time.
        view = Utils.findRequiredView(source, R.id.one_app_switch, "field 'oneAppSwitch' and method 'handleOneAppSwitch'");
        target.oneAppSwitch = Utils.castView(view, R.id.one_app_switch, "field 'oneAppSwitch'", CheckedTextView.class);
        oneAppSwitchView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not toggle the mode twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.handleOneAppSwitch();
            }
        });
        // Views without click handlers are looked up and cast in a single step.
        target.appSelectedLayout = Utils.findRequiredViewAsType(source, R.id.app_selected_layout, "field 'appSelectedLayout'", RelativeLayout.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'icon'", ImageView.class);
        target.appName = Utils.findRequiredViewAsType(source, R.id.appName, "field 'appName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.app_edit, "field 'appEdit' and method 'handleEdit'");
        target.appEdit = Utils.castView(view, R.id.app_edit, "field 'appEdit'", TextView.class);
        appEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.handleEdit();
            }
        });
        // Allow and block both end in handleOneAppSwitch(), but each keeps its own listener so
        // that it maps to its own click method on the fragment.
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
        // The floating button forwards to handleEnableButtonClick(), which reuses the allow path.
        view = Utils.findRequiredView(source, R.id.one_app_enable_button, "field 'enableOneAppButton' and method 'handleEnableButtonClick'");
        target.enableOneAppButton = Utils.castView(view, R.id.one_app_enable_button, "field 'enableOneAppButton'", FloatingActionButton.class);
        enableButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.handleEnableButtonClick();
            }
        });
    }

}
