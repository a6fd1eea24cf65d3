/*
 * Connects script calls to the Play Billing client. init builds one BillingClient, starts the
 * connection, and reports setup and disconnect events through a kept-alive callback, retrying
 * after 500 ms if asked to. querySku caches product details in productDetailsList, and pay and
 * payAll search that cache by productId before launching a flow, so a product must be queried
 * before it is bought. A started flow parks its callback in payCallback until the purchases
 * listener answers and clears it. The other methods wrap consume, acknowledge, purchase and
 * history queries and in-app messages, and turn each result into JSON.
 */
package com.jallavel.snplugin.googlepay5;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * GooglePayModule : google支付模块
 *
 **/
public class GooglePayModule extends UniDestroyableModule {

    /**
     * 商品信息列表
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * 支付结果回调, setPurchasesUpdatedListener->call 只调用一次
     */
    private UniJSCallback payCallback;
    /**
     * Registered on the BillingClient in init, so purchase updates from a launched flow arrive
     * here. It answers the callback saved by the last successful pay or payAll and then drops it,
     * so an update that comes without a new pay call reaches no caller.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
                BillingResult billingResult, List<Purchase> purchases) {
            // A null purchases list with an OK code falls to the else branch, which returns the
            // raw code and debug message instead of success data.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchase(purchases);
            } else {
                if (payCallback != null) {
                    // Carries the library's response code unchanged. For example, a user who backs
                    // out of the sheet yields USER_CANCELED, which is 1.
                    payCallback.invoke(new JSONObject() {{
                        put("code", billingResult.getResponseCode());
                        put("msg", billingResult.getDebugMessage());
                    }});
                }
            }
            // Cleared on both branches, so each launched flow answers its callback at most once.
            payCallback = null;
        }

        // Each purchase becomes an {original, signature} pair, with original holding the purchase
        // JSON parsed into an object. acknowledge expects exactly this pair, so a script can pass
        // an entry back unchanged. When the list is empty, "data" is left out and only code 0 and
        // msg success are sent.
        private void handlePurchase(List<Purchase> purchases) {
            if (payCallback != null) {
                payCallback.invoke(new JSONObject() {{
                    put("code", 0);
                    put("msg", "success");
                    if(purchases != null && purchases.size() > 0){
                        put("data", new JSONArray() {{
                            for (Purchase purchase : purchases) {
                                add(new JSONObject(){{
                                    put("original", JSON.parseObject(purchase.getOriginalJson()));
                                    put("signature", purchase.getSignature());
                                }});
                            }
                        }});
                    }
                }});
            }
        }
    };
    /**
     * Created by the first init and reused after that. Most methods call it without a null check,
     * so init must run before them.
     */
    private BillingClient billingClient;
    /**
     * Replaced on each init. It is invoked with invokeAndKeepAlive, so one callback can receive
     * the setup result and every later disconnect notice.
     */
    private UniJSCallback initCallback;
    /**
     * Refreshed from the autoReconnect option on every init and read when the service disconnects.
     */
    private boolean isAutoReconnect;
    /**
     * Bound to the main looper, so delayed reconnects run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by init and reconnect, so both report their outcome through initCallback.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Code 0 (OK) means queries and flows can now be used. Any other code comes with the
            // library's debug message.
            initCallback.invokeAndKeepAlive(new JSONObject() {{
                put("code", billingResult.getResponseCode());
                put("msg", billingResult.getDebugMessage());
            }});
        }

        @Override
        public void onBillingServiceDisconnected() {
            // -1 is the same value as the library's SERVICE_DISCONNECTED, so scripts can treat it
            // like a library code.
            initCallback.invokeAndKeepAlive(new JSONObject() {{
                put("code", -1);
                put("msg", "Service connection is disconnected, please reconnect.");
            }});
            // Each disconnect notice schedules one reconnect attempt 500 ms later, but only when
            // autoReconnect was true at the last init.
            if (isAutoReconnect) {
                mHandler.postDelayed(() -> reconnect(),500);
            }
        }
    };

    /**
     * 初始化
     */
    @UniJSMethod
    public void init(JSONObject options, UniJSCallback callback) {
        // getBooleanValue gives false when the key is missing, so auto reconnect is off unless it
        // is asked for.
        this.isAutoReconnect = options.getBooleanValue("autoReconnect");
        // 初始化 BillingClient
        if (this.billingClient == null) {
            // The listener and context are fixed when the client is first built, and later init
            // calls keep them. The library needs enablePendingPurchases before build.
            this.billingClient =
                BillingClient.newBuilder(mUniSDKInstance.getContext())
                .setListener(this.purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        }
        // Set before startConnection so the state listener has a callback when setup finishes.
        this.initCallback = callback;
        // 尝试连接 google 的支付监听
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Reuses the existing client and shared listener, so the result goes to initCallback. The
     * delayed handler calls it too, and init must have built the client first.
     */
    @UniJSMethod
    public void reconnect() {
        billingClient.startConnection(this.billingClientStateListener);
    }

    @UniJSMethod
    public void getConnectionState(UniJSCallback callback) {
        if (this.billingClient != null) {
            // The library's connection state as an int, for example 2 for CONNECTED or 0 for
            // DISCONNECTED.
            int state = this.billingClient.getConnectionState();
            callback.invoke(new JSONObject() {{
                put("code", 0);
                put("state", state);
            }});
        } else {
            callback.invoke(new JSONObject() {{
                put("code", -1);
                put("msg", "not init");
            }});
        }
    }

    /**
     * Does nothing before init. billingClient keeps its reference afterwards.
     */
    @UniJSMethod
    public void endConnection() {
        if (this.billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * 查询 Feature Type 的支持情况
     */
    @UniJSMethod
    public void isFeatureSupported(UniJSCallback callback) {
        if (this.billingClient != null) {
            // Only the PRODUCT_DETAILS feature is checked. The debug message is returned under
            // "state" rather than "msg".
            BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
            callback.invoke(new JSONObject() {{
                put("code", result.getResponseCode());
                put("state", result.getDebugMessage());
            }});
        } else {
            callback.invoke(new JSONObject() {{
                put("code", -1);
                put("msg", "not init");
            }});
        }
    }

    /**
     * 查询商品信息
     */
    @UniJSMethod
    public void querySku(JSONObject input, UniJSCallback callback) {
        // Each product id in the chosen array becomes one query entry, and all entries in one
        // query share a product type.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Stays empty when the input has neither key, in which case the product list is empty too.
        String type = "";
        // "inapp" is checked first. For {"inapp":["a"],"subs":["b"]}, only "a" is queried, and the
        // reply has type "inapp".
        if (input.containsKey("inapp")) {
            JSONArray skuList = input.getJSONArray("inapp");
            for (int i = 0; i < skuList.size(); i++) {
                String productId = skuList.getString(i);
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            }
            type = "inapp";
        } else if (input.containsKey("subs")) {
            JSONArray skuList = input.getJSONArray("subs");
            for (int i = 0; i < skuList.size(); i++) {
                String productId = skuList.getString(i);
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build());
            }
            type = "subs";
        }
        // Copied into a final local so the result lambda can read it.
        final String finalType = type;
        // The reply always carries code, type and msg. "list" is added only on OK.
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                (billingResult, productDetailsList) ->
                        callback.invoke(
                                new JSONObject() {
                                    {
                                        put("code", billingResult.getResponseCode());
                                        put("type", finalType);
                                        put("msg", billingResult.getDebugMessage());
                                        if (billingResult.getResponseCode()
                                                == BillingClient.BillingResponseCode.OK) {
                                            // On OK the whole cache is replaced. After querying
                                            // "subs", earlier "inapp" details are gone, so pay for
                                            // an inapp product needs a fresh inapp query first.
                                            GooglePayModule.this.productDetailsList =
                                                    productDetailsList;
                                            // parseList turns each ProductDetails into a plain
                                            // JSON object.
                                            put("list", parseList(productDetailsList));
                                        }
                                    }
                                }));
    }

    /**
     * 发起支付
     *
     * @param options
     */
    @UniJSMethod
    public void pay(JSONObject options, UniJSCallback callback) {
        // The module context is cast to an Activity, which launchBillingFlow takes as its first
        // argument.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        String offerToken = options.getString("offerToken");
        String productId = options.getString("productId");
        // -100 is this module's code for bad input and caught exceptions. It does not collide with
        // the library's response codes.
        if (TextUtils.isEmpty(productId)) {
            callback.invoke(new JSONObject() {{
                put("code", -100);
                put("msg", "params [productId] is required.");
            }});
            return;
        }
        ProductDetails productDetails = null;
        // Linear search of the cache filled by the last OK querySku. The first detail whose
        // product id matches exactly is used.
        for (ProductDetails d : productDetailsList) {
            if (d.getProductId().equals(productId)) {
                productDetails = d;
                break;
            }
        }
        // -1 tells the caller to run querySku for this product first.
        if (productDetails == null) {
            callback.invoke(new JSONObject() {{
                put("code", -1);
                put("msg", "productId not found,please querySku.");
            }});
            return;
        }
        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // Builds the single entry the flow buys. A missing offerToken leaves setOfferToken
            // uncalled.
            productDetailsParamsList.add(GooglePayModule.newFlowParams(offerToken, productDetails));

            // Launch the billing flow
            BillingFlowParams.Builder billingFlowParamsBuilder =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList);
            String externalTransactionId = options.getString("externalTransactionId");
            String oldPurchaseToken = options.getString("oldPurchaseToken");
            // Defaults to 0 when the key is absent and is used only when an old purchase token is
            // given.
            int replacementMode = 0;
            if (options.containsKey("replacementMode")) {
                replacementMode = options.getIntValue("replacementMode");
            }
            // Subscription update parameters are attached only when oldPurchaseToken is non-empty.
            // Otherwise prorationMode, externalTransactionId and replacementMode are ignored.
            if (!TextUtils.isEmpty(oldPurchaseToken)) {
                BillingFlowParams.SubscriptionUpdateParams.Builder builder =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                builder.setOldPurchaseToken(oldPurchaseToken);
                if (options.containsKey("prorationMode")) {
                    // Both the optional proration mode and the replacement mode go on the same
                    // builder, with the replacement mode set last.
                    builder.setReplaceSkusProrationMode(options.getIntValue("prorationMode"));
                }
                if (!TextUtils.isEmpty(externalTransactionId)) {
                    builder.setOriginalExternalTransactionId(externalTransactionId);
                }
                builder.setSubscriptionReplacementMode(replacementMode);
                billingFlowParamsBuilder.setSubscriptionUpdateParams(builder.build());
            }
            String accountId = options.getString("accountId");
            String profileId = options.getString("profileId");
            // Account and profile ids are passed only when non-empty, so absent keys leave the
            // builder defaults.
            if (!TextUtils.isEmpty(accountId)) {
                billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
            }
            if (!TextUtils.isEmpty(profileId)) {
                billingFlowParamsBuilder.setObfuscatedProfileId(profileId);
            }
            // The flag is set only when the key is present. An absent key leaves the builder
            // default.
            if (options.containsKey("isOfferPersonalized")) {
                billingFlowParamsBuilder.setIsOfferPersonalized(options.getBooleanValue("isOfferPersonalized"));
            }
            // The return value only says whether the purchase sheet opened. The purchase outcome
            // arrives later through purchasesUpdatedListener.
            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK){
                // Overwrites any earlier pending callback. The listener is now the only path that
                // answers this caller.
                payCallback = callback;
            } else {
                callback.invoke(new JSONObject() {{
                    put("code", result.getResponseCode());
                    put("msg", result.getDebugMessage());
                }});
            }
        } catch (Exception e) {
            // Any exception while building or launching, such as a failed cast or a rejected
            // builder argument, is reported as -100 with its message.
            e.printStackTrace();
            callback.invoke(new JSONObject() {{
                put("code", -100);
                put("msg", e.getMessage());
            }});
        }
    }

    /**
     * 发起支付
     *
     * @param options
     */
    @UniJSMethod
    public void payAll(JSONObject options, UniJSCallback callback) {
        // Same steps, option keys and result codes as pay. The outcome of a started flow also
        // comes through payCallback and the shared purchases listener.
        Activity activity = (Activity) mUniSDKInstance.getContext();
        String offerToken = options.getString("offerToken");
        String productId = options.getString("productId");
        if (TextUtils.isEmpty(productId)) {
            callback.invoke(new JSONObject() {{
                put("code", -100);
                put("msg", "params [productId] is required.");
            }});
            return;
        }
        // Searches the same cache that querySku fills, so the product must have been queried with
        // an OK result.
        ProductDetails productDetails = null;
        for (ProductDetails d : productDetailsList) {
            if (d.getProductId().equals(productId)) {
                productDetails = d;
                break;
            }
        }
        if (productDetails == null) {
            callback.invoke(new JSONObject() {{
                put("code", -1);
                put("msg", "productId not found,please querySku.");
            }});
            return;
        }
        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(GooglePayModule.newFlowParams(offerToken, productDetails));

            // Launch the billing flow
            BillingFlowParams.Builder billingFlowParamsBuilder =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList);
            String externalTransactionId = options.getString("externalTransactionId");
            // Drives the subscription update block below, as in pay.
            String oldPurchaseToken = options.getString("oldPurchaseToken");
            int replacementMode = 0;
            if (options.containsKey("replacementMode")) {
                replacementMode = options.getIntValue("replacementMode");
            }
            if (!TextUtils.isEmpty(oldPurchaseToken)) {
                BillingFlowParams.SubscriptionUpdateParams.Builder builder =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                builder.setOldPurchaseToken(oldPurchaseToken);
                if (options.containsKey("prorationMode")) {
                    builder.setReplaceSkusProrationMode(options.getIntValue("prorationMode"));
                }
                if (!TextUtils.isEmpty(externalTransactionId)) {
                    builder.setOriginalExternalTransactionId(externalTransactionId);
                }
                builder.setSubscriptionReplacementMode(replacementMode);
                billingFlowParamsBuilder.setSubscriptionUpdateParams(builder.build());
            }
            String accountId = options.getString("accountId");
            String profileId = options.getString("profileId");
            if (!TextUtils.isEmpty(accountId)) {
                billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
            }
            if (!TextUtils.isEmpty(profileId)) {
                billingFlowParamsBuilder.setObfuscatedProfileId(profileId);
            }
            if (options.containsKey("isOfferPersonalized")) {
                billingFlowParamsBuilder.setIsOfferPersonalized(options.getBooleanValue("isOfferPersonalized"));
            }
            // As in pay, an OK here only means the flow started.
            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK){
                payCallback = callback;
            } else {
                callback.invoke(new JSONObject() {{
                    put("code", result.getResponseCode());
                    put("msg", result.getDebugMessage());
                }});
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(new JSONObject() {{
                put("code", -100);
                put("msg", e.getMessage());
            }});
        }
    }

    /**
     * Builds one ProductDetailsParams entry. An empty or null offerToken is skipped, and a null
     * productDetails is left unset, though both callers pass a found one.
     */
    private static BillingFlowParams.ProductDetailsParams newFlowParams(
            String offerToken, ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        if (!TextUtils.isEmpty(offerToken)) {
            builder.setOfferToken(offerToken);
        }
        if (productDetails != null) {
            builder.setProductDetails(productDetails);
        }
        return builder.build();
    }

    @UniJSMethod
    public void consume(JSONObject options, UniJSCallback callback) {
        // The token usually comes from the "original" object of a purchase entry. Consuming an
        // inapp purchase lets the product be bought again.
        String purchaseToken = options.getString("purchaseToken");
        // Consume the purchase.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // Reports only the code and debug message. The token the listener receives is not passed
        // on.
        billingClient.consumeAsync(consumeParams,
                (billingResult, consumeToken) ->
                        callback.invoke(
                                new JSONObject() {
                                    {
                                        put("code", billingResult.getResponseCode());
                                        put("msg", billingResult.getDebugMessage());
                                    }
                                }));
    }


    @UniJSMethod
    public void acknowledge(JSONObject options, UniJSCallback callback) {
        try {
            // Rebuilds a Purchase from the {original, signature} pair made by the purchase
            // listener or queryPurchases, re-serializing original to a string. Malformed JSON
            // makes the constructor throw the org.json JSONException caught below.
            Purchase purchase = new Purchase(options.getJSONObject("original").toJSONString(), options.getString("signature"));
            // PURCHASED is 1. A pending purchase (2) takes the else branch and gets a message such
            // as "[purchaseState] is 2, not 1.".
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Only purchases not yet acknowledged are sent to the library.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            callback.invoke(
                                    new JSONObject() {
                                        {
                                            put("code", billingResult.getResponseCode());
                                            put("msg", billingResult.getDebugMessage());
                                        }
                                    }
                            );
                        }
                    };
                    // Runs asynchronously. The callback is invoked from the listener above once
                    // the library replies.
                    billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
                }
            } else {
                callback.invoke(
                        new JSONObject() {
                            {
                                put("code", -1);
                                put("msg", "[purchaseState] is " + purchase.getPurchaseState() + ", not 1.");
                            }
                        }
                );
            }
        } catch (JSONException e) {
            // Covers only parse failures of the rebuilt purchase, answered with -100.
            e.printStackTrace();
            callback.invoke(
                    new JSONObject() {
                        {
                            put("code", -100);
                            put("msg", "json error");
                        }
                    }
            );
        }
    }


    /**
     * 查询消费
     */
    @UniJSMethod
    public void queryPurchases(JSONObject options, UniJSCallback callback) {
        // Passed unchanged as the product type, for example "inapp" or "subs", the values of the
        // library's ProductType constants.
        String skuType = options.getString("skuType");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                JSONObject data = new JSONObject();
                // The outer code is 0 whenever a result object arrives, even if the billing code
                // is an error, so callers must read billingResult.code. -1 is used only for a null
                // result.
                if (billingResult != null) {
                    data.put("code", 0);
                    data.put("billingResult", new JSONObject() {{
                        put("code", billingResult.getResponseCode());
                        put("msg", billingResult.getDebugMessage());
                    }});
                    // purchasesList is left out when there are no purchases. Each entry has the
                    // same {original, signature} shape that acknowledge accepts.
                    if (list != null && !list.isEmpty()) {
                        data.put("purchasesList", new JSONArray() {{
                            for (Purchase p : list) {
                                add(new JSONObject() {{
                                    put("original", JSON.parseObject(p.getOriginalJson()));
                                    put("signature", p.getSignature());
                                }});
                            }
                        }});
                    }
                } else {
                    data.put("code", -1);
                    data.put("msg", "暂无交易");
                }
                // A null callback is tolerated, in which case the query result is dropped.
                if (callback != null) {
                    callback.invoke(data);
                }
            }
        });
    }

    /**
     * 查询所有消费记录
     */
    @UniJSMethod
    public void queryPurchaseHistory(JSONObject options, UniJSCallback callback) {
        // Same reply shape as queryPurchases. Each history record also carries its token, purchase
        // time in epoch milliseconds, product ids as skus, and quantity.
        String skuType = options.getString("skuType");
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build(), new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                JSONObject data = new JSONObject();
                if (billingResult != null) {
                    data.put("code", 0);
                    data.put("billingResult", new JSONObject() {{
                        put("code", billingResult.getResponseCode());
                        put("msg", billingResult.getDebugMessage());
                    }});
                    if (list != null && !list.isEmpty()) {
                        data.put("purchasesList", new JSONArray() {{
                            for (PurchaseHistoryRecord p : list) {
                                add(new JSONObject() {{
                                    put("original", JSON.parseObject(p.getOriginalJson()));
                                    put("purchaseToken", p.getPurchaseToken());
                                    put("purchaseTime", p.getPurchaseTime());
                                    // skus is left out when the record returns no product list.
                                    if (p.getProducts() != null) {
                                        JSONArray skus = new JSONArray();
                                        for (String productId : p.getProducts()) {
                                            skus.add(productId);
                                        }
                                        put("skus", skus);
                                    }
                                    put("quantity", p.getQuantity());
                                    put("signature", p.getSignature());
                                }});
                            }
                        }});
                    }
                } else {
                    data.put("code", -1);
                    data.put("msg", "暂无历史交易");
                }
                if (callback != null) {
                    callback.invoke(data);
                }
            }
        });
    }

    /**
     * 显示站内信息
     */
    @UniJSMethod
    public void showInAppMessages(JSONObject options, UniJSCallback callback) {
        // TRANSACTIONAL is used unless categoryId is given, and a given value is passed to the
        // builder as an int without checks.
        int categoryId = InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL;
        if (options.containsKey("categoryId")) {
            categoryId = options.getIntValue("categoryId");
        }
        InAppMessageParams inAppMessageParams =
                InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(categoryId)
                        .build();
        Activity activity = (Activity) mUniSDKInstance.getContext();
        // The callback gets the result's response code, plus purchaseToken only when the library
        // supplies a non-empty one.
        billingClient.showInAppMessages(activity, inAppMessageParams, inAppMessageResult -> {
            JSONObject data = new JSONObject();
            data.put("code", inAppMessageResult.getResponseCode());
            if (!TextUtils.isEmpty(inAppMessageResult.getPurchaseToken())) {
                data.put("purchaseToken", inAppMessageResult.getPurchaseToken());
            }
            if (callback != null) {
                callback.invoke(data);
            }
        });
    }

    /**
     * Each detail is written out through fastjson's getter-based serialization and parsed back, so
     * the object keys follow the getter names of ProductDetails.
     */
    private JSONArray parseList(List<ProductDetails> detailsList) {
        return new JSONArray() {{
            for (ProductDetails p : detailsList) {
                add(JSON.parseObject(JSON.toJSONString(p)));
            }
        }};
    }

    /**
     * Called when the module is destroyed. It clears the cached details, so pay needs a new
     * querySku, then ends the connection while keeping the client reference.
     */
    @Override
    public void destroy() {
        productDetailsList.clear();
        endConnection();
    }

}
