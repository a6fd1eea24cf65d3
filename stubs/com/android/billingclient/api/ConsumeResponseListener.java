// Stand-in for Google Play Billing, whose library only talks to the Play Store's billing service.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
