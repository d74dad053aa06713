/*
 * Shows the terms of use from a bundled HTML asset and records the user's choice. Agreeing stores
 * acceptance, routes to the start screen and finishes the activity. Cancelling asks for
 * confirmation and then backs out with RESULT_CANCELED.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

public class TermsAndConditionsFragment extends BaseFragment {
    @BindView(R.id.terms_webview)
    WebView  webView;
    @BindView(R.id.button_agree)
    TextView buttonAgree;

    boolean pageStarted;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_terms_and_conditions;
    }

    /**
     * When the page finishes loading, the content replaces the progress view shown in onResume.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            showContent();
        }
    };

    /**
     * Runs on every resume, so each time the fragment returns the page is reloaded and the
     * progress view is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageStarted = true;
        showProgress();
        webView.loadUrl("file:///android_asset/terms_of_use.htm");
        webView.setWebViewClient(webViewClient);
        hideAdView();
    }

    @OnClick
    public void handleAgreeButtonClick() {
        // Acceptance is stored first, then the start screen is routed to and this activity is
        // finished. The cast requires the host to be a BaseActivity.
        getPrefManager().acceptTerms();
        ((BaseActivity) getActivity()).routeToStartScreen();
        getActivity().finish();
    }

    @OnClick
    public void handleButtonCancel() {
        UiUtils.showDialog(getActivity(), getString(R.string.terms_exit_title),
                getString(R.string.terms_exit_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The result is set before going back, so if going back finishes the
                        // activity, its caller sees RESULT_CANCELED.
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().onBackPressed();
                    }
                });
    }


}
