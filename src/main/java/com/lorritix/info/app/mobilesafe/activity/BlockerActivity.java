/*
 * Screen shown for a blocked package: each resume records a BLOCK for the package passed in the
 * intent, and leaving it goes through the allow-once button. With a password set, the button
 * starts password auth and the grant happens in onActivityResult via allowAndExit; without one it
 * grants at once. The message area shows the custom blocking text when one is set; otherwise a
 * banner ad is loaded, unless the user is premium or either the protector or the usage flag is on,
 * in which case the ad view is hidden.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.knowhowprotector.R;

public class BlockerActivity extends BaseActivity {

    /**
     * Package name read from the intent extra in afterCreate; it is the key for every usage record
     * and exemption, and stays null if the extra is absent.
     */
    String blockedPackage;

    @BindView(R.id.custom_blocker_message)
    TextView customBlockerMessage;


    /**
     * Back leaves this screen in place; within this class only the allow-once paths call finish.
     */
    @Override
    public void onBackPressed() {
        //cancel back press
    }


    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void afterCreate() {

        if (getSession().isAllowOnce()) {
            UiUtils.underlineText(allowOnce);
            allowOnce.setVisibility(View.VISIBLE);
        } else {
            allowOnce.setVisibility(View.GONE);
        }

        blockedPackage = getIntent().getStringExtra("com.knowhowprotector");

        String blockingMessage = AppPreferences.getInstance(getApplicationContext()).getBlockingMessage();
        if (!TextUtils.isEmpty(blockingMessage)) {
            customBlockerMessage.setText(blockingMessage);
        } else {
            // Reached only when no custom message is set; a custom message leaves the ad view in
            // its layout state.
            if (getSession().isPremium() || AppUtils.isProtectorEnabled() || AppUtils.isUsageEnabled()) {
                adView.setVisibility(View.GONE);
            } else {
                loadAd();
                customBlockerMessage.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the password screen records a second BLOCK;
        // start and end are read by two separate clock calls.
        AppStateStore.recordUsage(blockedPackage, System.currentTimeMillis(), System.currentTimeMillis(), UsageRecord.Action.BLOCK);
    }


    @OnClick(R.id.allow_once_button)
    public void handleAllowOnceClicked() {

        // With a password set, the exemption waits for the auth result in onActivityResult.
        // Without one, it is recorded and granted at once.
        if (!TextUtils.isEmpty(getSession().getPassword())) {
            UiUtils.startPasswordAuth(BlockerActivity.this);
        } else {
            AppStateStore.recordUsage(blockedPackage, System.currentTimeMillis(), System.currentTimeMillis(), UsageRecord.Action.EXEMPT);
            getSession().setEmemptAvailable(blockedPackage);
            finish();
        }
        analytics.logEvent("allow_once_click");
    }

    void allowAndExit() {
        AppStateStore.recordUsage(blockedPackage, System.currentTimeMillis(), System.currentTimeMillis(), UsageRecord.Action.EXEMPT);
        getSession().setEmemptAvailable(blockedPackage);
        finish();

        // Called after finish so the blocker disappears with no exit animation.
        overridePendingTransition(0, 0);
        analytics.logEvent("allow_block_excempted");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK grants the exemption; a cancelled or failed auth
        // leaves the blocker up, and super is not called.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            allowAndExit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blocker;
    }

    @BindView(R.id.allow_once_button)
    TextView allowOnce;

    @BindView(R.id.button_watch_ad)
    AdView adView;
}
