// Stand-in for the Play Billing library's Purchase (see BillingClient): the store's purchase
// JSON and its signature. The stand-in store makes none; a test builds one to report it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        // Reads only "productId"; the library also reads a "productIds" array.
        return Collections.singletonList(json.optString("productId"));
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The JSON's "purchaseState" holds one of the PurchaseState values. */
    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
