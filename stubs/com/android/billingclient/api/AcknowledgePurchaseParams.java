// Stand-in for the Play Billing library's AcknowledgePurchaseParams (see BillingClient).
package com.android.billingclient.api;

/**
 * Drops the purchase token; the library's params keep it.
 */
public class AcknowledgePurchaseParams {
    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
