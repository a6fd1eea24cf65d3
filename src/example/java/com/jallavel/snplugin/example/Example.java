/*
 * Runs one Robolectric test that builds a host Activity through Host.activity, wraps it in a
 * UniSDKInstance for the two module objects, and registers it with UTSAndroid for the two UTS
 * entry points. The order matters: each module gets its mUniSDKInstance before its first call, and
 * the Activity is set on UTSAndroid before signInByJs starts the account chooser. Sign-in finishes
 * only when the test passes the chooser's started intent back through dispatchActivityResult,
 * carrying a made-up ID token. Nothing is asserted. The final main-looper idle lets work still
 * queued there run, so its output prints before the test ends.
 */
package com.jallavel.snplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jallavel.snplugin.Host;
import com.jallavel.snplugin.adjust.SnAdjustModule;
import com.jallavel.snplugin.googlepay5.GooglePayModule;
import com.microsoft.clarity.Clarity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSAndroid;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import uts.sdk.modules.snSigninGoogle.SignInParamsJSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the uni-app host under Robolectric: it hands its Activity to the four modules, calls each
 * the way a script does, and prints what each callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Labels each answer with job and prints it. invokeAndKeepAlive prints the same way, so a
     * callback that answers more than once, such as the GooglePay init callback, shows every
     * answer.
     */
    private static UniJSCallback print(String job) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(job + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    @Test
    public void run() throws Exception {
        Activity activity = Host.activity();
        UniSDKInstance instance = new UniSDKInstance(activity);
        UTSAndroid.INSTANCE.setUniActivity(activity);

        SnAdjustModule adjust = new SnAdjustModule();
        adjust.mUniSDKInstance = instance;
        adjust.setOfflineMode(true);
        // These are the same token and environment that SnAdjustModuleTest reads back from the
        // queued session package. Offline mode is set before this call, so that package stays
        // queued and is not sent.
        adjust.init(JSONObject.parseObject("{appToken:'abcdefghijkl',environment:'sandbox'}"));
        adjust.trackEvent(JSONObject.parseObject("{eventToken:'abc123',revenue:{revenue:0.99,currency:'USD'}}"));
        adjust.getEnabled(print("SnAdjust getEnabled"));
        adjust.getSdkVersion(print("SnAdjust getSdkVersion"));

        GooglePayModule pay = new GooglePayModule();
        pay.mUniSDKInstance = instance;
        pay.init(JSONObject.parseObject("{autoReconnect:true}"), print("GooglePay init"));
        pay.querySku(JSONObject.parseObject("{inapp:['coins_100']}"), print("GooglePay querySku"));

        // The account chooser answers with an ID token whose claims name the chosen account.
        String claims = "{\"sub\":\"1001\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\"}";
        // The token is three dot-joined parts. Only the middle one, the claims in base64url
        // without padding, names the account. The last part is plain fixed text.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".signature";
        SignInParamsJSONObject params = new SignInParamsJSONObject();
        params.setServerClientId("1234-example.apps.googleusercontent.com");
        uts.sdk.modules.snSigninGoogle.IndexKt.signInByJs(params,
                result -> System.out.println("snSigninGoogle signInByJs: " + result));
        // signInByJs started the chooser for a result. Its request code has to be passed back
        // unchanged so that UTSAndroid routes the result to the sign-in that is waiting for it.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        UTSAndroid.INSTANCE.dispatchActivityResult(chooser.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("idToken", idToken));

        uts.sdk.modules.xcClarity.IndexKt.initClarityByJs("example-project", "user-1", "custom-1");
        System.out.println("xcClarity initClarityByJs: project " + Clarity.getConfig().getProjectId()
                + ", custom user " + Clarity.getCustomUserId());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
