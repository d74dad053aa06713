/*
 * Tutorial page whose skip_button badge reads start when AppUtils.isUsageEnabled is true and skip
 * otherwise; either label ends the tutorial through the hosting TutorialActivity. The label is
 * chosen only in onViewReady, so the badge keeps it if the usage state changes while the page is
 * shown.
 */
package com.lorritix.info.app.mobilesafe.fragment.tutorial;

import android.graphics.Color;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.activity.TutorialActivity;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

public class TutorialConfigAppsFragment extends BaseFragment {
    @BindView(R.id.skip_button)
    ImageView skipButton;

    @Override
    public void onViewReady() {
        // Both branches build the same 40 by 40 white badge and call hideAdView; only the label
        // string differs, so size or colour changes must be made in both.
        if (AppUtils.isUsageEnabled()) {
            com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                    .beginConfig()
                    .fontSize(15)
                    .height(40)
                    .width(40)
                    .textColor(getResources().getColor(R.color.text_link_color))
                    .endConfig()
                    .buildRound(getString(R.string.label_start), Color.WHITE);
            skipButton.setImageDrawable(drawable);
            hideAdView();
        } else {
            com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                    .beginConfig()
                    .fontSize(15)
                    .height(40)
                    .width(40)
                    .textColor(getResources().getColor(R.color.text_link_color))
                    .endConfig()
                    .buildRound(getString(R.string.label_skip), Color.WHITE);
            skipButton.setImageDrawable(drawable);
            hideAdView();
        }
    }

    /**
     * The action does not depend on the label: start and skip both call onTutorialFinished, which
     * needs a TutorialActivity host.
     */
    @OnClick(R.id.skip_button)
    public void handleStartClick() {
        ((TutorialActivity) getActivity()).onTutorialFinished();
    }

    @Override
    protected int getLayoutId() {
        // This layout must provide a skip_button ImageView for the binding.
        return R.layout.fragment_tutorial_customapp;
    }
}
