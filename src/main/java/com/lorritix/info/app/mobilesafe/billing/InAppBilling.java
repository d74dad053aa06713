/*
 * Wraps the store billing service for the subscription screens. bindService2 takes the shared
 * service and reports the connection later on the main thread; after that, product details, owned
 * SKUs and purchases are read through the held reference. unbindService2 drops the reference and
 * tells the listener, so every later call sees no service.
 */
package com.lorritix.info.app.mobilesafe.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorritix.info.app.mobilesafe.model2.ProductInfo;
import com.lorritix.info.app.mobilesafe.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import storebilling.StoreBillingService;

/**
 * Connects to the store's billing service, lists the subscription products and the owned ones,
 * and starts a purchase. A completed purchase comes back to the screen with request code 1001.
 */
public class InAppBilling {

    public interface BillingListener {
        void onConnected();

        void onDisconnected();
    }

    // yearly, half-yearly, quarterly, monthly
    public static final String[] SUBSCRIPTION_SKUS = {"subscription_yearly",
            "subscription_half_yearly", "subscription_quarterly", "subscription_monthly"};

    final BillingListener listener;
    /**
     * Null before bindService2 and after unbindService2.
     */
    StoreBillingService service;

    public InAppBilling(BillingListener listener) {
        this.listener = listener;
    }

    public void bindService2() {
        service = StoreBillingService.getInstance();
        // Posting defers onConnected to a later main-loop turn, so the caller returns first; an
        // unbind before that turn suppresses it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (service != null)
                    listener.onConnected();
            }
        });
    }

    public void unbindService2() {
        // A second unbind returns here, so onDisconnected fires once per bind.
        if (service == null)
            return;
        service = null;
        listener.onDisconnected();
    }

    public Observable<HashMap<String, ProductInfo>> queryProductDetails() {
        // Captured when the Observable is built, not when it runs, so a later unbind does not
        // change a query that is already pending.
        final StoreBillingService store = service;
        return Observable.fromCallable(new Callable<HashMap<String, ProductInfo>>() {
            @Override
            public HashMap<String, ProductInfo> call() {
                HashMap<String, ProductInfo> products = new HashMap<>();
                // Each entry pairs a SKU with its price string; the result is keyed by SKU so
                // callers can look a plan up directly.
                for (Map.Entry<String, String> detail : store.getSkuDetails(Arrays.asList(SUBSCRIPTION_SKUS)).entrySet()) {
                    ProductInfo info = new ProductInfo();
                    info.sku = detail.getKey();
                    info.price = detail.getValue();
                    products.put(info.sku, info);
                }
                return products;
            }
        });
    }

    public List<String> getPurchasedSkus() {
        // Returns null, not an empty list, while unbound.
        return service == null ? null : service.getPurchases();
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        if (service == null || !service.startPurchase(sku))
            Logger.log("Purchase flow not completed: " + sku);
    }
}
