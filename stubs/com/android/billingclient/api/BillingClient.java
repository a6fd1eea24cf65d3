// Stand-in for Google Play Billing, whose library only talks to the Play Store's billing service.
// The client connects at once; its store keeps the purchases it holds, by product type, in memory.
// A purchase sheet ends unpaid: the user cancels it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    final PurchasesUpdatedListener purchasesUpdatedListener;
    final Map<String, List<Purchase>> store = new HashMap<>();
    BillingClientStateListener stateListener;
    int connectionState = ConnectionState.DISCONNECTED;
    final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Ignores the context, which the library's builder requires and uses.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub. In the library, build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Calls onBillingSetupFinished before returning. The library binds to the Play Store's service
     * and reports setup later.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        connectionState = ConnectionState.CONNECTED;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /** OK while connected, else SERVICE_DISCONNECTED. */
    private BillingResult answer() {
        return connectionState == ConnectionState.CONNECTED
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * Ignores which feature is asked. The library answers per feature and can give
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return answer();
    }

    /**
     * Makes details from each requested id and type without checking them, and answers within the
     * call. The library asks the store, answers asynchronously, and leaves out unknown products.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = answer();
        List<ProductDetails> details = new ArrayList<>();
        if (isOk(result)) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                details.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
        }
        listener.onProductDetailsResponse(result, details);
    }

    /** OK means the purchase sheet opened; its outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = answer();
        if (isOk(result)) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        }
        return result;
    }

    List<Purchase> held(String productType) {
        return store.computeIfAbsent(productType, type -> new ArrayList<>());
    }

    /**
     * Changes the held purchase with this token (null drops it), and answers OK; or answers
     * SERVICE_DISCONNECTED, or ITEM_NOT_OWNED when the store holds no such purchase.
     */
    private BillingResult changeOwned(String purchaseToken, UnaryOperator<Purchase> change) {
        BillingResult result = answer();
        if (!isOk(result)) {
            return result;
        }
        for (List<Purchase> purchases : store.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                    Purchase changed = change.apply(purchases.get(i));
                    if (changed == null) {
                        purchases.remove(i);
                    } else {
                        purchases.set(i, changed);
                    }
                    return result;
                }
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(changeOwned(params.getPurchaseToken(), purchase -> null), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(changeOwned(params.getPurchaseToken(), purchase -> {
            try {
                return purchase.acknowledged();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = answer();
        List<Purchase> purchases = new ArrayList<>();
        if (isOk(result)) {
            purchases.addAll(held(params.getProductType()));
        }
        listener.onQueryPurchasesResponse(result, purchases);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        BillingResult result = answer();
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (isOk(result)) {
            for (Purchase purchase : held(params.getProductType())) {
                try {
                    records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        listener.onPurchaseHistoryResponse(result, records);
    }

    /** The store has no in-app message to show. */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        BillingResult result = answer();
        if (isOk(result)) {
            listener.onInAppMessageResponse(
                    new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
        }
        return result;
    }
}
