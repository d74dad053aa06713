/*
 * Shows subscription prices and a rewarded-video offer, and starts purchases. onViewReady gathers
 * the four price, panel and button views into index-aligned arrays, binds billing and sets up the
 * rewarded ad. Once billing connects, createColorConfig fetches product details, marks the owned
 * ones and fills or hides each panel. Each ad reward raises a stored counter whose preference key
 * is watched, so the points label stays current, and each closed ad starts loading the next one.
 * The four purchase buttons pass SUBSCRIPTION_SKUS entries 0 to 3 to the billing flow.
 */
package com.lorritix.info.app.mobilesafe.fragment.mgmt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.InAppBilling;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.model2.ProductInfo;
import com.lorritix.info.app.mobilesafe.util.Logger;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.knowhowprotector.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RewardedVideoAdListener, so the ad load, close and reward events arrive on the
 * methods at the end of this class.
 */
public class InAppPurchaseFragment extends BaseFragment implements RewardedVideoAdListener {
    @BindView(R.id.yearly_price)
    TextView       yearlyPrice;
    @BindView(R.id.halfyearly_price)
    TextView       halfYearlyPrice;
    @BindView(R.id.quarterly_price)
    TextView       quarterlyPrice;
    @BindView(R.id.monthly_price)
    TextView       monthlyPrice;
    @BindView(R.id.button_yearly)
    TextView       buttonYearly;
    @BindView(R.id.button_halfyearly)
    TextView       buttonHalfYearly;
    @BindView(R.id.button_quarterly)
    TextView       buttonQuarterly;
    @BindView(R.id.button_monthly)
    TextView       buttonMonthly;
    @BindView(R.id.panel_yearly)
    LinearLayout   panelYearly;
    @BindView(R.id.panel_halfyearly)
    LinearLayout   panelHalfYearly;
    @BindView(R.id.panel_quarterly)
    LinearLayout   panelQuartrly;
    @BindView(R.id.panel_monthly)
    LinearLayout   panelMonthly;
    @BindView(R.id.inapp_info)
    LinearLayout   inappInfo;
    @BindView(R.id.yearly_learn)
    TextView       learnYearly;
    @BindView(R.id.halfyearly_learn)
    TextView       learnHalfYearly;
    @BindView(R.id.quarterly_learn)
    TextView       learnQuarterly;
    @BindView(R.id.monthly_learn)
    TextView       learnMonthly;
    @BindView(R.id.button_watch_Ad)
    TextView       buttonAd;
    @BindView(R.id.inapp_points)
    TextView       pointText;
    @BindView(R.id.monthly_ad_learn)
    TextView       adLearnMore;
    /**
     * Assigned only in createFadeOutAnimation, yet handleWatchAd, onResume, onPause and onDestroy
     * dereference it, so onViewReady must have run before any of them.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * In all three arrays, index 0 is yearly, 1 half-yearly, 2 quarterly and 3 monthly, matching
     * the SUBSCRIPTION_SKUS positions used by the click handlers and by onSuccess.
     */
    TextView[] priceViews;
    LinearLayout[] panelViews;
    TextView[] buttonViews;


    /**
     * Created in onViewReady and set back to null in onDestroy after unbinding.
     */
    InAppBilling billing;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inapp_purchase;
    }

    @OnClick
    public void handleWatchAd() {
        // If no ad has finished loading, the tap shows nothing. award_click is logged on every
        // tap, while award_launch is logged only when an ad is actually shown.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            AnalyticsTracker.getInstance().logAction("award_launch");
        }
        AnalyticsTracker.getInstance().logAction("award_click");

    }

    /**
     * Registered on the default shared preferences in createFadeOutAnimation. It refreshes the
     * points label whenever the key settings_ad_awarded changes, whichever code wrote it, and
     * compares the key ignoring case.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String prefName) {
                    if ("settings_ad_awarded".equalsIgnoreCase(prefName)) {
                        pointText.setText(String.valueOf(getPrefManager().getAdAwarded()));
                    }
                }
            };

    /**
     * Puts the loading label on the watch-ad button and requests a new rewarded ad.
     * onRewardedVideoAdLoaded later restores the label, and onRewardedVideoAdClosed calls this
     * again so a fresh ad is ready after each viewing.
     */
    private void createFadeInAnimation() {
        buttonAd.setText(getString(R.string.label_loading));
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    @OnClick
    public void handleMontlyClick() {
        // Index 3 is the monthly slot, the same index monthlyPrice and panelMonthly hold in the
        // view arrays.
        billing.launchPurchaseFlow(getActivity(), InAppBilling.SUBSCRIPTION_SKUS[3]);
    }

    @OnClick
    public void handleQuarterlyClick() {
        billing.launchPurchaseFlow(getActivity(), InAppBilling.SUBSCRIPTION_SKUS[2]);
    }

    @OnClick
    public void handleHalfYearlyClick() {
        billing.launchPurchaseFlow(getActivity(), InAppBilling.SUBSCRIPTION_SKUS[1]);
    }

    /**
     * All four learn-more handlers open the same HelpFragment. This one is wired to the ad
     * learn-more view, not to the monthly learn view.
     */
    @OnClick
    public void handleMonthlyLearnMore() {

        UiUtils.showFragment(getActivity(), new HelpFragment());
    }

    @OnClick
    public void handleQuarterlyLearnMore() {

        UiUtils.showFragment(getActivity(), new HelpFragment());
    }

    @OnClick
    public void handleHalfYearlyLearnMore() {

        UiUtils.showFragment(getActivity(), new HelpFragment());
    }

    @OnClick
    public void handleYearlyLearnMore() {

        UiUtils.showFragment(getActivity(), new HelpFragment());
    }

    @OnClick
    public void handleYearlyClick() {
        // Yearly is index 0; half-yearly and quarterly use 1 and 2 in the handlers above.
        billing.launchPurchaseFlow(getActivity(), InAppBilling.SUBSCRIPTION_SKUS[0]);
    }


    /**
     * Initializes the ads SDK, takes the rewarded-ad instance and registers this fragment as its
     * listener. Then it shows the stored reward count, starts watching that preference and finally
     * requests the first ad. Because the listener is set before createFadeInAnimation runs, the
     * load result reaches this fragment.
     */
    private void createFadeOutAnimation() {
        MobileAds.initialize(getActivity(),
                "ca-app-pub-0000000000000000~0000000000");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        pointText.setText(String.valueOf(getPrefManager().getAdAwarded()));
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(prefsListener);
        createFadeInAnimation();
    }

    @Override
    public void onViewReady() {
        setToolbarTitle(getString(R.string.inapp_title));
        UiUtils.underlineText(learnYearly);
        UiUtils.underlineText(learnHalfYearly);
        UiUtils.underlineText(learnQuarterly);
        UiUtils.underlineText(learnMonthly);
        UiUtils.underlineText(adLearnMore);


        // The arrays must be filled before billing is bound, because onConnected leads to
        // onSuccess, which indexes them.
        priceViews = new TextView[4];
        priceViews[0] = yearlyPrice;
        priceViews[1] = halfYearlyPrice;
        priceViews[2] = quarterlyPrice;
        priceViews[3] = monthlyPrice;

        panelViews = new LinearLayout[4];
        panelViews[0] = panelYearly;
        panelViews[1] = panelHalfYearly;
        panelViews[2] = panelQuartrly;
        panelViews[3] = panelMonthly;

        buttonViews = new TextView[4];
        buttonViews[0] = buttonYearly;
        buttonViews[1] = buttonHalfYearly;
        buttonViews[2] = buttonQuarterly;
        buttonViews[3] = buttonMonthly;


        // billingListener is a field initialized when the fragment is constructed, so it already
        // exists here; its onConnected starts the product query.
        billing = new InAppBilling(billingListener);
        billing.bindService2();


        // Runs after billing setup; from here on rewardedVideoAd is non-null.
        createFadeOutAnimation();
    }

    /**
     * Only a successful connection has an effect; a disconnect leaves the panels as they are.
     */
    InAppBilling.BillingListener billingListener = new InAppBilling.BillingListener() {
        @Override
        public void onConnected() {
            createColorConfig();
        }

        @Override
        public void onDisconnected() {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001: result of the purchase flow
        if (requestCode == 1001) {
            // A missing extra gives a response code of 0 and null strings; only resultCode decides
            // success here.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // On RESULT_OK the purchase JSON must contain productId. If parsing fails, an error
            // snackbar is shown and the subscribed flag is left unchanged. The ad view is hidden
            // in either case.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    showSnackbar(getString(R.string.subscription_purchased), null, null);
                    getPrefManager().setSubscribed(true);
                } catch (JSONException e) {
                    showSnackbar(getString(R.string.error_in_purchase), null, null);
                    e.printStackTrace();
                }
                hideAdView();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Releases the ad before super.onDestroy. Billing is unbound and then nulled, so a later
        // pass through this block skips the unbind.
        rewardedVideoAd.destroy(getActivity());

        super.onDestroy();
        if (billing != null) {
            billing.unbindService2();
            billing = null;
        }
    }

    /**
     * Runs the product-details query. Before the result reaches the callback, the doOnNext step
     * sets owned on every returned ProductInfo whose SKU appears in getPurchasedSkus; a purchased
     * SKU with no product entry is skipped. applySchedulers and subscribe are inherited.
     */
    void createColorConfig() {
        subscribe(applySchedulers(
                billing.queryProductDetails().doOnNext(
                        new rx.functions.Action1<HashMap<String, ProductInfo>>() {
                            @Override
                            public void call(HashMap<String, ProductInfo> productInfoHashMap) {
                                // mark the products the user already owns
                                List<String> purchaseSkus = billing.getPurchasedSkus();
                                if (purchaseSkus != null) {
                                    for (String sku : purchaseSkus) {
                                        ProductInfo productInfo = productInfoHashMap.get(sku);
                                        if (productInfo != null) {
                                            productInfo.owned = true;
                                        }
                                    }
                                }
                            }
                        })), new ResultCallback<HashMap<String, ProductInfo>>() {
            @Override
            public void onSuccess(HashMap<String, ProductInfo> map) {
                // Walks the four slots by index. For example, if the map lacks
                // SUBSCRIPTION_SKUS[2], only the quarterly panel is hidden. An owned monthly
                // product sets monthlyPrice, reveals inappInfo and restyles buttonMonthly as
                // subscribed. Panels are only ever hidden here, never shown again.
                for (int i = 0; i < 4; ++i) {
                    ProductInfo info = map.get(InAppBilling.SUBSCRIPTION_SKUS[i]);
                    if (info == null) {
                        panelViews[i].setVisibility(View.GONE);
                    } else {
                        priceViews[i].setText(info.price);
                        if (info.owned) {
                            inappInfo.setVisibility(View.VISIBLE);
                            buttonViews[i].setText(getString(R.string.label_subscribed));
                            buttonViews[i].setBackgroundColor(
                                    getActivity().getResources().getColor(
                                            R.color.access_color));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Query failures appear as a generic store error dialog that carries no detail
                // from the throwable.
                showErrorDialog(getString(R.string.play_store_error_title),
                        getString(R.string.play_store_error_text));
            }
        });
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(getActivity());
        super.onPause();
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.log("Ad loaded");
        // Restores the label that createFadeInAnimation replaced with the loading text.
        buttonAd.setText(getString(R.string.button_watch_ad));
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        AnalyticsTracker.getInstance().logAction("award_start");
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next ad, so the button becomes usable again after each viewing.
        createFadeInAnimation();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Counts each reward. For example, the fourth reward lifts the count to 4, and from then
        // on every reward shows the subscription snackbar, although no subscribed flag is set
        // here.
        getPrefManager().incrementAdAwarded();
        if (getPrefManager().getAdAwarded() >= 4) {
            showSnackbar(getString(R.string.subscription_purchased), null, null);
        }
        AnalyticsTracker.getInstance().logAction("award_success");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Only logged: nothing resets the button, so it keeps its loading label.
        AnalyticsTracker.getInstance().logAction("award_fail");
    }
}
