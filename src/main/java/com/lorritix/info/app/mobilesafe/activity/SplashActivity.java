/*
 * Shows the splash layout for one second on each resume, then routes to the start screen and
 * closes. When AppUtils.isKnowHowEnabled() holds it also binds the billing service, and once
 * connected checkPurchases marks owned products and stores in the session whether any subscription
 * is owned. The billing helper is unbound and dropped in onStop.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.os.Handler;

import com.lorritix.info.app.mobilesafe.analytics.AnalyticsTracker;
import com.lorritix.info.app.mobilesafe.billing.InAppBilling;
import com.lorritix.info.app.mobilesafe.model2.ProductInfo;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.SyncHelper;
import com.knowhowprotector.R;

import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;
    InAppBilling purchaseHelper;
    /**
     * Exceptions from the purchase check are logged under a fixed error name instead of reaching
     * the billing callback.
     */
    InAppBilling.BillingListener purchaseListener = new InAppBilling.BillingListener() {
        @Override
        public void onConnected() {
            try {
                checkPurchases();
            } catch (Exception e) {
                AnalyticsTracker.getInstance().logError("splash_purchase_null_error");
            }
        }

        @Override
        public void onDisconnected() {
        }
    };

    @Override
    public void afterCreate() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isKnowHowEnabled()) {
            purchaseHelper = new InAppBilling(purchaseListener);
            purchaseHelper.bindService2();
        }
        // Runs one second after every resume, whether or not the purchase check has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // These feature switches count as subscribed on their own; the purchase check also
                // writes the flag, so whichever session write runs last decides.
                if (AppUtils.isProtectorEnabled() || AppUtils.isUsageEnabled()) {
                    getSession().setSubscribed(true);
                }
                // A session holding this fixed login id gets the device serial from SyncHelper
                // instead.
                if ("801KPUU1345254".equalsIgnoreCase(getSession().getLoginId())) {
                    getSession().setLoginId(SyncHelper.getSerial());
                }
                finishSplash();
            }
        }, 1000);
    }

    private void checkPurchases() {
        // doOnNext marks each purchased SKU found in the product map as owned before the
        // subscriber sees the map; purchased SKUs missing from the map are skipped.
        subscribe(purchaseHelper.queryProductDetails().doOnNext(new rx.functions.Action1<HashMap<String, ProductInfo>>() {
            @Override
            public void call(HashMap<String, ProductInfo> skuMap) {
                List<String> skuList = purchaseHelper.getPurchasedSkus();
                if (skuList != null) {
                    for (String sku : skuList) {
                        ProductInfo appInfo = skuMap.get(sku);
                        if (appInfo != null) {
                            appInfo.owned = true;
                        }
                    }
                }
            }
        }), new ResultCallback<HashMap<String, ProductInfo>>() {
            @Override
            public void onSuccess(HashMap<String, ProductInfo> skuMap) {
                boolean subscribed = false;
                // Only the first four SUBSCRIPTION_SKUS entries are checked; any one owned sets
                // subscribed, and false is written when none is.
                for (int i = 0; i < 4; i++) {
                    ProductInfo appInfo = skuMap.get(InAppBilling.SUBSCRIPTION_SKUS[i]);
                    if (appInfo != null && appInfo.owned) {
                        subscribed = true;
                    }
                }
                getSession().setSubscribed(subscribed);
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        if (purchaseHelper != null) {
            purchaseHelper.unbindService2();
            purchaseHelper = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    void finishSplash() {
        routeToStartScreen();
        SplashActivity.this.finish();
    }
}
