// Stand-in for Play Billing's BillingClient (the served library needs the Play Store): it answers
// "unpaid". Products come from a fixed catalogue of the app's donation products; a purchase flow
// never buys anything (ITEM_UNAVAILABLE). Only a test may grant one: setTestPurchase(sku) makes the
// next purchase flow of that product complete with a purchase; nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, OK = 0, ITEM_NOT_OWNED = 8;
    }

    /** The store's products: id and price in micros (USD). */
    private static final String[] SKUS = {"coin_10", "coin_50", "coin_100", "coin_250", "coin_500", "coin_750",
            "coin_1000", "coin_1500", "coin_2000", "coin_5000"};
    private static final long[] PRICES = {990_000, 4_990_000, 9_990_000, 24_990_000, 49_990_000, 74_990_000,
            99_990_000, 149_990_000, 199_990_000, 499_990_000};
    private static final Set<String> testPurchases = new HashSet<>(), tokens = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow of the product completes with a purchase. */
    public static void setTestPurchase(String sku) {
        testPurchases.add(sku);
    }

    /**
     * The context is ignored here, unlike the library, which uses it to connect to the billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * There is no check here; the library's build() throws IllegalArgumentException when no
         * listener is set or pending purchases are not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < SKUS.length; i++) {
            if (params.skus.contains(SKUS[i])) details.add(new SkuDetails(SKUS[i], PRICES[i]));
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!testPurchases.remove(sku)) {
            BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
            main.post(() -> listener.onPurchasesUpdated(result, null));
            return result;
        }
        String token = sku + ":" + UUID.randomUUID();
        tokens.add(token);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(new Purchase(token))));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = tokens.remove(params.token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.token));
    }
}
