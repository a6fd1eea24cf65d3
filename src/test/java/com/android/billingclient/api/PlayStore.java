package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;

/** The Play Store's part, for tests alone: a paid purchase, and a dropped service connection. */
public final class PlayStore {
    /** The user pays on the open purchase sheet: the store holds the purchase, and the client's listener hears it. */
    public static void pay(BillingClient client, String productType, String json) throws JSONException {
        client.handler.removeCallbacksAndMessages(null);
        Purchase purchase = new Purchase(json, "signature-1");
        client.held(productType).add(purchase);
        client.purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK, ""), List.of(purchase));
    }

    public static void disconnect(BillingClient client) {
        client.connectionState = BillingClient.ConnectionState.DISCONNECTED;
        client.stateListener.onBillingServiceDisconnected();
    }
}
