/*
 * Tutorial page with a round white start badge on start_button; tapping it tells the hosting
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

public class TutorialOneAppFragment extends BaseFragment {
    @BindView(R.id.start_button)
    ImageView startButton;

    @Override
    public void onViewReady() {
        // Draws a 40 by 40 white circle with the start text in the link colour at font size 15,
        // replacing the button's layout image.
        com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig()
                .fontSize(15)
                .height(40)
                .width(40)
                .textColor(getResources().getColor(R.color.text_link_color))
                .endConfig()
                .buildRound(getString(R.string.label_start), Color.WHITE);
        startButton.setImageDrawable(drawable);
        hideAdView();
    }

    /**
     * The cast requires a TutorialActivity host; any other activity makes this tap throw
     * ClassCastException.
     */
    @OnClick(R.id.start_button)
    public void handleStartClick() {
        ((TutorialActivity) getActivity()).onTutorialFinished();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain a start_button ImageView, not skip_button, because the binding
        // looks for that id.
        return R.layout.fragment_tutorial_oneapp;
    }
}
