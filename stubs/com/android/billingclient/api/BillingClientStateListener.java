// Stand-in for the Play Billing library's BillingClientStateListener (see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
