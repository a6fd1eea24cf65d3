// Stand-in for Google Play Billing, whose library only talks to the Play Store's billing service.
// What a purchase and its history record read from the store's original JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PurchaseData {
    private final String originalJson;
    private final String signature;
    final JSONObject json;

    PurchaseData(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
