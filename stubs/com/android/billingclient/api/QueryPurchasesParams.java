// Stand-in for the Play Billing library's QueryPurchasesParams (see BillingClient).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static final class Builder {
        /**
         * The type is dropped here.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
