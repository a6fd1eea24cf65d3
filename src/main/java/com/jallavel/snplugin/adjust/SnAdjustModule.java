/*
 * Bridges a uni-app JavaScript layer to the Adjust Android SDK. Each @UniJSMethod either forwards
 * its arguments to a static Adjust call or reads a value and hands it to a UniJSCallback. init
 * creates the SDK from the context of mUniSDKInstance, and the activity lifecycle overrides keep
 * Adjust's resume and pause state in step with the host activity. Event payloads arrive as
 * fastjson objects and are mapped onto an AdjustEvent, or converted to org.json for ad revenue.
 * getAttribution answers in a {code, msg, data} shape built by the private resolve and reject
 * helpers, getGaid builds a similar code field itself, and the other getters pass raw values.
 */
package com.jallavel.snplugin.adjust;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SnAdjustModule extends UniModule {
    @UniJSMethod
    public void init(JSONObject options) {
        // The appToken and environment strings from options are passed unchanged to AdjustConfig.
        AdjustConfig config = new AdjustConfig(mUniSDKInstance.getContext(),
                options.getString("appToken"), options.getString("environment"));
        Adjust.onCreate(config);
        // The host activity is normally already resumed when JS calls init, so onActivityResume
        // will not fire for this foreground period; calling onResume here marks the SDK as resumed
        // at once.
        Adjust.onResume();
    }

    @Override
    public void onActivityResume() {
        // Paired with onActivityPause so Adjust sees each foreground and background transition of
        // the hosting activity.
        Adjust.onResume();
    }

    @Override
    public void onActivityPause() {
        Adjust.onPause();
    }

    @UniJSMethod
    public void setEnabled(boolean enabled) {
        Adjust.setEnabled(enabled);
    }

    @UniJSMethod
    public void getEnabled(UniJSCallback callback) {
        callback.invoke(Adjust.isEnabled());
    }

    @UniJSMethod
    public void setOfflineMode(boolean offlineMode) {
        Adjust.setOfflineMode(offlineMode);
    }

    @UniJSMethod
    public void getAdid(UniJSCallback callback) {
        callback.invoke(Adjust.getAdid());
    }

    @UniJSMethod
    public void setPushToken(String token) {
        Adjust.setPushToken(token, mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void getGoogleAdId(UniJSCallback callback) {
        // The ID arrives through the listener rather than a return value, so the JS callback is
        // invoked whenever Adjust reports it, not before this method returns.
        Adjust.getGoogleAdId(mUniSDKInstance.getContext(), new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                callback.invoke(googleAdId);
            }
        });
    }

    @UniJSMethod
    public void getAmazonAdId(UniJSCallback callback) {
        callback.invoke(Adjust.getAmazonAdId(mUniSDKInstance.getContext()));
    }

    @UniJSMethod
    public void getSdkVersion(UniJSCallback callback) {
        callback.invoke(Adjust.getSdkVersion());
    }

    @UniJSMethod
    public void getGaid(UniJSCallback callback) {
        Context ctx = mUniSDKInstance.getContext();
        // Only a SUCCESS status starts the lookup; any other status answers at once, on the
        // calling thread, with code -1 and a message.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS) {

            // The advertising-ID lookup blocks, so it runs off the main thread. Each call starts
            // its own single-thread executor, shut down once the lookup is handed to it, and the
            // result is posted back to the main looper before the callback is invoked.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Starting from an empty string means that if any of the three caught exceptions
                // occurs, the callback still receives code 0 with an empty gaid.
                String adid = "";
                try {
                    adid = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                // The lambda below can only capture an effectively final variable, so the possibly
                // reassigned adid is copied first.
                String finalAdid = adid;
                // The result object is built with an anonymous JSONObject subclass whose
                // initializer block fills in code and gaid.
                new Handler(Looper.getMainLooper()).post(() -> callback.invoke(new JSONObject() {
                    {
                        put("code", 0);
                        put("gaid", finalAdid);
                    }
                }));
            });
            executor.shutdown();
        } else {
            callback.invoke(new JSONObject() {
                {
                    put("code", -1);
                    put("msg", "google play service 不可用");
                }
            });
        }
    }

    ///////////////////// Track Event //////////////////////////////////

    @UniJSMethod
    public void trackEvent(JSONObject jo) {
        // eventToken is required by AdjustEvent; callbackId and orderId are optional and skipped
        // when missing or empty.
        String eventToken = jo.getString("eventToken");
        String callbackId = jo.getString("callbackId");
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        if (!TextUtils.isEmpty(callbackId)) {
            adjustEvent.setCallbackId(callbackId);
        }
        // 订单ID
        String orderId = jo.getString("orderId");
        if (!TextUtils.isEmpty(orderId)) {
            adjustEvent.setOrderId(orderId);
        }
        // 收益数据
        if (jo.containsKey("revenue")) {
            JSONObject joRevenue = jo.getJSONObject("revenue");
            // Expects a nested object such as {"revenue":1.99,"currency":"USD"}, which calls
            // setRevenue(1.99, "USD").
            adjustEvent.setRevenue(joRevenue.getDoubleValue("revenue"), joRevenue.getString("currency"));
        }
        // callbackParams数据
        if (jo.containsKey("callbackParams")) {
            JSONObject joCallbackParams = jo.getJSONObject("callbackParams");
            Set<String> keys = joCallbackParams.keySet();
            // Each value is read with getString, so a non-string value is sent as its text form,
            // for example {"level":3} adds the parameter "level" with value "3".
            for (String key : keys) {
                adjustEvent.addCallbackParameter(key, joCallbackParams.getString(key));
            }
        }
        // partnerParams数据
        if (jo.containsKey("partnerParams")) {
            JSONObject joPartnerParams = jo.getJSONObject("partnerParams");
            Set<String> keys = joPartnerParams.keySet();
            // Partner parameters follow the same key-by-key string conversion as the callback
            // parameters above.
            for (String key : keys) {
                adjustEvent.addPartnerParameter(key, joPartnerParams.getString(key));
            }
        }

        Adjust.trackEvent(adjustEvent);
    }

    @UniJSMethod
    public void trackAdRevenue(String source, JSONObject jo) {
        try {
            // Serializing the fastjson object and reparsing it yields the org.json form that this
            // trackAdRevenue call takes; a parse failure is only logged, and nothing is tracked.
            Adjust.trackAdRevenue(source, new org.json.JSONObject(jo.toJSONString()));
        } catch (JSONException e) {
            Log.d("SnAdjustModule", "trackAdRevenue json data error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @UniJSMethod
    public void getAttribution(UniJSCallback callback) {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            reject(callback, "attribution is null");
        } else {
            JSONObject jo = new JSONObject();
            // Only non-empty attribution fields are copied, so JS sees a missing key rather than
            // an empty string or null.
            if (!TextUtils.isEmpty(attribution.trackerToken)) {
                jo.put("trackerToken", attribution.trackerToken);
            }
            if (!TextUtils.isEmpty(attribution.trackerName)) {
                jo.put("trackerName", attribution.trackerName);
            }
            if (!TextUtils.isEmpty(attribution.network)) {
                jo.put("network", attribution.network);
            }
            if (!TextUtils.isEmpty(attribution.campaign)) {
                jo.put("campaign", attribution.campaign);
            }
            if (!TextUtils.isEmpty(attribution.adgroup)) {
                jo.put("adgroup", attribution.adgroup);
            }
            if (!TextUtils.isEmpty(attribution.creative)) {
                jo.put("creative", attribution.creative);
            }
            if (!TextUtils.isEmpty(attribution.clickLabel)) {
                jo.put("clickLabel", attribution.clickLabel);
            }
            if (!TextUtils.isEmpty(attribution.adid)) {
                jo.put("adid", attribution.adid);
            }
            if (!TextUtils.isEmpty(attribution.costType)) {
                jo.put("costType", attribution.costType);
            }
            // costAmount is numeric, so it is included only when greater than zero; a value of
            // zero is left out.
            if (attribution.costAmount > 0) {
                jo.put("costAmount", attribution.costAmount);
            }
            if (!TextUtils.isEmpty(attribution.costCurrency)) {
                jo.put("costCurrency", attribution.costCurrency);
            }

            // Passing false invokes the callback once; it is not kept alive for further results.
            resolve(callback, jo, false);
        }
    }

    /**
     * Produces a success result with code 0 and msg "success" but no data field.
     */
    private void resolve(UniJSCallback callback, boolean isKeepAlive) {
        resolve(callback, null, isKeepAlive);
    }

    private void resolve(UniJSCallback callback, JSONObject data, boolean isKeepAlive) {
        // A null callback is ignored, so callers need not check before resolving.
        if (callback != null) {
            JSONObject cb = new JSONObject() {
                {
                    put("code", 0);
                    put("msg", "success");
                    if (data != null) {
                        put("data", data);
                    }

                }
            };
            // invokeAndKeepAlive lets the same JS callback receive further invocations later,
            // while invoke allows only this one.
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(cb);
            } else {
                callback.invoke(cb);
            }
        }
    }

    private void reject(UniJSCallback callback, String msg) {
        reject(callback, -1, msg);
    }

    /**
     * The caller chooses the code; the two-argument overload always passes -1.
     */
    private void reject(UniJSCallback callback, int code, String msg) {
        if (callback != null) {
            callback.invoke(new JSONObject() {
                {
                    put("code", code);
                    put("msg", msg);
                }
            });
        }
    }
}
