/*
 * Fills OneAppPickerFragment's grid and label fields from the inflated layout after the superclass
 * binding runs. The picker declares no click methods, so no listeners are attached here.
 */
package com.lorritix.info.app.mobilesafe.fragment.oneapp;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class OneAppPickerFragment_ViewBinding extends BaseFragment_ViewBinding {

    private OneAppPickerFragment target;

    public OneAppPickerFragment_ViewBinding(OneAppPickerFragment target, View source) {
        super(target, source);

        this.target = target;

        target.grid = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'grid'", GridView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.picker_label, "field 'label'", TextView.class);
    }

}
