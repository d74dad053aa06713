/*
 * Binds HelpFragment's WebView field to the webview id after the base fragment's bindings,
 * throwing if the view is missing or not a WebView. The field must be bound before onResume loads
 * pages into it.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment_ViewBinding;
import com.knowhowprotector.R;

public class HelpFragment_ViewBinding extends BaseFragment_ViewBinding {
    private HelpFragment target;

    public HelpFragment_ViewBinding(HelpFragment target, View source) {
        super(target, source);
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    }

}
