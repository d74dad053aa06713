package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

/**
 * Shows help from pages bundled in the app's assets in a WebView, picking the page each time the
 * fragment resumes. Usage help wins when usage is enabled, then protector help, and otherwise
 * general help. A progress indicator is shown before loading and hidden by the page client when a
 * page finishes.
 */
public class HelpFragment extends BaseFragment {

    @BindView(R.id.webview)
    WebView webView;

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            UiUtils.hideProgress();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Progress is hidden only in onPageFinished, so it stays up until the chosen page finishes
        // loading.
        UiUtils.showProgress(getActivity());

        // The usage check comes first, so it decides the page even when protector is also enabled.
        if (AppUtils.isUsageEnabled()) {
            webView.loadUrl("file:///android_asset/knowhow_usage.html");

        } else if (AppUtils.isProtectorEnabled()) {
            webView.loadUrl("file:///android_asset/protector_help.html");
        } else {
            webView.loadUrl("file:///android_asset/knowhow_help.html");
        }

        webView.setWebViewClient(pageClient);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

}
