// Stand-in for Play Billing's SkuDetails (see BillingClient): a product of the fixed catalogue.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final long priceMicros;

    SkuDetails(String sku, long priceMicros) {
        this.sku = sku;
        this.priceMicros = priceMicros;
    }

    public String getSku() {
        return sku;
    }

    /** Such as "10 coins" for coin_10. */
    public String getTitle() {
        return sku.substring(sku.indexOf('_') + 1) + " coins";
    }

    public String getPrice() {
        // Always US dollars here; the library gives the user's local price.
        return String.format(Locale.US, "$%.2f", priceMicros / 1e6);
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }
}
