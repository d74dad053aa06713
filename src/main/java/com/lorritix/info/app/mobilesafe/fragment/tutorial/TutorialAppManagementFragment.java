/*
 * Tutorial page that shows a round white skip badge on skip_button; tapping it tells the hosting
 * TutorialActivity the tutorial is finished.
 */
package com.lorritix.info.app.mobilesafe.fragment.tutorial;

import android.graphics.Color;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.activity.TutorialActivity;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.knowhowprotector.R;

public class TutorialAppManagementFragment extends BaseFragment {
    @BindView(R.id.skip_button)
    ImageView skipButton;

    @Override
    public void onViewReady() {
        // Draws a 40 by 40 white circle with the skip text in the link colour at font size 15,
        // replacing the button's layout image.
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

    /**
     * The cast assumes the host is a TutorialActivity; any other host makes this tap throw
     * ClassCastException.
     */
    @OnClick(R.id.skip_button)
    public void handleStartClick() {
        ((TutorialActivity) getActivity()).onTutorialFinished();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain a skip_button ImageView for the binding to succeed.
        return R.layout.fragment_tutorial_appmanagement;
    }
}
