// Stand-in for Google Play Billing, whose library only talks to the Play Store's billing service.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends PurchaseData {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
    }

    /** The store's JSON says 4 for a pending purchase; any other state is a purchased one. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    /** This purchase, acknowledged. */
    Purchase acknowledged() throws JSONException {
        return new Purchase(new JSONObject(getOriginalJson()).put("acknowledged", true).toString(), getSignature());
    }
}
