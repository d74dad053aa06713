package com.lorritix.info.app.mobilesafe.fragment.tutorial;

import android.graphics.Color;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.activity.TutorialActivity;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.knowhowprotector.R;

/**
 * Tutorial page whose skip button ends the tutorial; the tap is handed to the hosting
 * TutorialActivity.
 */
public class TutorialAppManagementFragment extends BaseFragment {
    @BindView(R.id.skip_button)
    ImageView skipButton;

    @Override
    public void onViewReady() {
        com.a.a.a_2 drawable = com.a.a.a_2.a()
                .a()
                .d(15)
                .b(40)
                .a(40)
                .c(t().getColor(R.color.text_link_color))
                .b()
                .a(String.valueOf(a(R.string.label_skip)), Color.WHITE);
        // The button shows the drawable built above instead of a text label.
        skipButton.setImageDrawable(drawable);
        hideAdView();
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by anything but a
     * TutorialActivity.
     */
    @OnClick(R.id.skip_button)
    public void handleStartClick() {
        ((TutorialActivity) s()).onTutorialFinished();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tutorial_appmanagement;
    }
}
