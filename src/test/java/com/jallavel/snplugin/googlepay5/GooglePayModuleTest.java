/*
 * Tests GooglePayModule against the in-memory billing client, with PlayStore acting as the store.
 * Each test gets a new module on a fresh host Activity, and client() reaches the module's private
 * billingClient by reflection so that PlayStore can drive it. A purchase needs init, then querySku
 * for the product, then pay, which is what openPurchaseSheet does. PlayStore.pay then drops the
 * pending cancellation and delivers a paid purchase. Host.Callback.last() idles the main looper at
 * least once and waits for an answer, so messages the client posts run before each check.
 */
package com.jallavel.snplugin.googlepay5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.jallavel.snplugin.Host;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayModuleTest {
    /**
     * purchaseState 0 is the order JSON's value for a completed purchase, which Purchase reports
     * as state 1. That is why acknowledge accepts it. purchaseTime is read back by
     * queryPurchaseHistory as a long.
     */
    private static final String PAID = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\",\"purchaseTime\":1700000000000,"
            + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}";

    private GooglePayModule module;
    private final Host.Callback initCallback = new Host.Callback();
    private final Host.Callback callback = new Host.Callback();

    @Before
    public void setUp() {
        module = new GooglePayModule();
        module.mUniSDKInstance = new UniSDKInstance(Host.activity());
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    private JSONObject last(Host.Callback callback) {
        return callback.last();
    }

    /**
     * The module exposes no way to get its client, so the private field is read directly. It is
     * null until init builds the client.
     */
    private BillingClient client() throws Exception {
        Field billingClient = GooglePayModule.class.getDeclaredField("billingClient");
        billingClient.setAccessible(true);
        return (BillingClient) billingClient.get(module);
    }

    /** init, querySku for coins, and pay for them: the purchase sheet is open. */
    private void openPurchaseSheet() {
        module.init(json("{}"), initCallback);
        module.querySku(json("{inapp:['coins']}"), new Host.Callback());
        module.pay(json("{productId:'coins'}"), callback);
    }

    @Test
    public void initHearsSetupAndDisconnectsAndReconnects() throws Exception {
        // Trace: setup answers code 0 through the kept-alive callback. The disconnect answers -1.
        // Advancing the main looper's clock by 500 ms lets the reconnect the module schedules run,
        // which answers 0 again, for three answers in all.
        module.init(json("{autoReconnect:true}"), initCallback);
        assertEquals(0, last(initCallback).get("code"));
        assertTrue(initCallback.keptAlive);
        PlayStore.disconnect(client());
        assertEquals(-1, last(initCallback).get("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, last(initCallback).get("code"));
        assertEquals(3, initCallback.answers.size());
    }

    @Test
    public void connectionState() {
        module.getConnectionState(callback);
        assertEquals("not init", last(callback).get("msg"));
        module.init(json("{}"), initCallback);
        module.getConnectionState(callback);
        // CONNECTED right after init because the client connects within startConnection.
        assertEquals(BillingClient.ConnectionState.CONNECTED, last(callback).get("state"));
        module.endConnection();
        module.getConnectionState(callback);
        assertEquals(BillingClient.ConnectionState.CLOSED, last(callback).get("state"));
        // After endConnection the client reports SERVICE_DISCONNECTED (-1), and the module passes
        // that code on.
        module.isFeatureSupported(callback);
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, last(callback).get("code"));
        module.reconnect();
        module.getConnectionState(callback);
        assertEquals(BillingClient.ConnectionState.CONNECTED, last(callback).get("state"));
    }

    @Test
    public void isFeatureSupported() {
        module.isFeatureSupported(callback);
        assertEquals(-1, last(callback).get("code"));
        assertEquals("not init", last(callback).get("msg"));
        module.init(json("{}"), initCallback);
        module.isFeatureSupported(callback);
        assertEquals(0, last(callback).get("code"));
    }

    @Test
    public void querySkuAnswersEachProductOfItsType() {
        module.init(json("{}"), initCallback);
        module.querySku(json("{inapp:['coins','gems']}"), callback);
        assertEquals(0, last(callback).get("code"));
        assertEquals("inapp", last(callback).get("type"));
        JSONArray list = last(callback).getJSONArray("list");
        assertEquals(2, list.size());
        assertEquals("gems", list.getJSONObject(1).get("productId"));
        module.querySku(json("{subs:['monthly']}"), callback);
        assertEquals("subs", last(callback).get("type"));
        assertEquals("subs", last(callback).getJSONArray("list").getJSONObject(0).get("productType"));
    }

    @Test
    public void payChecksItsProduct() {
        module.init(json("{}"), initCallback);
        module.pay(json("{}"), callback);
        // Params without productId give -100. A productId that querySku never loaded gives -1 with
        // the message below.
        assertEquals(-100, last(callback).get("code"));
        module.pay(json("{productId:'coins'}"), callback);
        assertEquals(-1, last(callback).get("code"));
        assertEquals("productId not found,please querySku.", last(callback).get("msg"));
    }

    @Test
    public void payAllEndsUnpaidWhenTheSheetIsCancelled() {
        module.init(json("{}"), initCallback);
        module.querySku(json("{subs:['monthly']}"), new Host.Callback());
        // These fields go into the flow params, but the client ignores them. The sheet opens, and
        // the client posts a USER_CANCELED update to the main looper.
        module.payAll(json("{productId:'monthly',offerToken:'offer-1',oldPurchaseToken:'old-1',prorationMode:1,"
                + "externalTransactionId:'ext-1',accountId:'a-1',profileId:'p-1',isOfferPersonalized:true}"), callback);
        // No answer yet: the cancellation runs only when last() idles the looper on the next line.
        assertTrue(callback.answers.isEmpty());
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, last(callback).get("code"));
    }

    @Test
    public void payAnswersThePaidPurchase() throws Exception {
        openPurchaseSheet();
        // PlayStore.pay removes the posted cancellation before answering, so idling the looper
        // afterwards adds no second answer, as the size check shows.
        PlayStore.pay(client(), "inapp", PAID);
        JSONObject data = last(callback).getJSONArray("data").getJSONObject(0);
        assertEquals(0, last(callback).get("code"));
        assertEquals("token-1", data.getJSONObject("original").get("purchaseToken"));
        assertEquals("signature-1", data.get("signature"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.answers.size());
    }

    @Test
    public void consumeDropsAnOwnedPurchase() throws Exception {
        openPurchaseSheet();
        PlayStore.pay(client(), "inapp", PAID);
        module.consume(json("{purchaseToken:'token-1'}"), callback);
        assertEquals(0, last(callback).get("code"));
        // The first consume removed the held purchase, so the second one finds nothing and gets
        // ITEM_NOT_OWNED (8).
        module.consume(json("{purchaseToken:'token-1'}"), callback);
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, last(callback).get("code"));
    }

    @Test
    public void acknowledgeOnlyAPurchasedPurchase() throws Exception {
        openPurchaseSheet();
        PlayStore.pay(client(), "inapp", PAID);
        JSONObject paid = last(callback).getJSONArray("data").getJSONObject(0);
        // The purchase object from pay's answer is passed back as it came. queryPurchases then
        // shows the store's copy with acknowledged true.
        module.acknowledge(paid, callback);
        assertEquals(0, last(callback).get("code"));
        module.queryPurchases(json("{skuType:'inapp'}"), callback);
        assertEquals(true, last(callback).getJSONArray("purchasesList").getJSONObject(0)
                .getJSONObject("original").get("acknowledged"));

        // 4 means pending in the order JSON. Purchase reports that as state 2, and acknowledge
        // accepts only state 1.
        paid.getJSONObject("original").put("purchaseState", 4);
        module.acknowledge(paid, callback);
        assertEquals(-1, last(callback).get("code"));
        assertEquals("[purchaseState] is 2, not 1.", last(callback).get("msg"));

        // A purchaseTime of 1E+400 does not fit in a long. The module answers -100, the same code
        // pay gives for bad params.
        paid.getJSONObject("original").put("purchaseTime", new java.math.BigDecimal("1E+400"));
        module.acknowledge(paid, callback);
        assertEquals(-100, last(callback).get("code"));
    }

    @Test
    public void queryPurchasesListsThoseOfTheType() throws Exception {
        openPurchaseSheet();
        module.queryPurchases(json("{skuType:'inapp'}"), callback);
        // When the store holds no purchase of the type, the answer leaves out purchasesList rather
        // than giving an empty array.
        assertFalse(last(callback).containsKey("purchasesList"));
        PlayStore.pay(client(), "inapp", PAID);
        module.queryPurchases(json("{skuType:'inapp'}"), callback);
        assertEquals(0, last(callback).getJSONObject("billingResult").get("code"));
        assertEquals(1, last(callback).getJSONArray("purchasesList").size());
        module.queryPurchases(json("{skuType:'subs'}"), callback);
        assertFalse(last(callback).containsKey("purchasesList"));
    }

    @Test
    public void queryPurchaseHistoryListsTheRecords() throws Exception {
        openPurchaseSheet();
        PlayStore.pay(client(), "inapp", PAID);
        module.queryPurchaseHistory(json("{skuType:'inapp'}"), callback);
        JSONObject record = last(callback).getJSONArray("purchasesList").getJSONObject(0);
        assertEquals("token-1", record.get("purchaseToken"));
        // Traced from PAID: skus is built from productId, and quantity is 1 even though PAID names
        // none.
        assertEquals(1700000000000L, record.get("purchaseTime"));
        assertEquals(JSONArray.parseArray("['coins']"), record.get("skus"));
        assertEquals(1, record.get("quantity"));
        assertEquals("signature-1", record.get("signature"));
    }

    @Test
    public void showInAppMessagesHasNothingToShow() {
        module.init(json("{}"), initCallback);
        module.showInAppMessages(json("{}"), callback);
        assertEquals(0, last(callback).get("code"));
        // With or without a categoryId, the whole answer is exactly {code:0}, with no extra
        // fields.
        module.showInAppMessages(json("{categoryId:2}"), callback);
        assertEquals(json("{code:0}"), last(callback));
    }

    @Test
    public void destroyForgetsTheProductsAndEndsTheConnection() {
        module.init(json("{}"), initCallback);
        module.querySku(json("{inapp:['coins']}"), new Host.Callback());
        // destroy closes the client and clears the loaded products. reconnect restores the
        // connection, but pay then fails with -1 until querySku runs again.
        module.destroy();
        module.getConnectionState(callback);
        assertEquals(BillingClient.ConnectionState.CLOSED, last(callback).get("state"));
        module.reconnect();
        module.pay(json("{productId:'coins'}"), callback);
        assertEquals(-1, last(callback).get("code"));
    }
}
