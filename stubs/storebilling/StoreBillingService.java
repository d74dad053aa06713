// Stand-in for the app store's billing service (not rebuilt): it answers unpaid. It lists the
// products it is asked for, with no price, holds no purchase, and a purchase flow never
// completes. Only a test's own call to recordPurchase records one.
package storebilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreBillingService {

    private static final StoreBillingService instance = new StoreBillingService();
    private final List<String> purchases = new ArrayList<>();

    public static StoreBillingService getInstance() {
        return instance;
    }

    /** Product id to its formatted price; the stand-in knows no prices. */
    public synchronized Map<String, String> getSkuDetails(List<String> skus) {
        Map<String, String> details = new LinkedHashMap<>();
        for (String sku : skus)
            details.put(sku, "");
        return details;
    }

    public synchronized List<String> getPurchases() {
        return new ArrayList<>(purchases);
    }

    /** Starts the store's purchase screen; here the flow never completes. */
    public boolean startPurchase(String sku) {
        return false;
    }

    /** For tests only: records a purchase as the store would after a completed flow. */
    public synchronized void recordPurchase(String sku) {
        purchases.add(sku);
    }

    public synchronized void clearPurchases() {
        purchases.clear();
    }
}
