// Stand-in for the Play Billing library's PendingPurchasesParams (see BillingClient).
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
