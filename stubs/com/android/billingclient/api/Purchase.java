// Stand-in for Play Billing's Purchase (see BillingClient): made only for a test's purchase.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
