/*
 * Tests SnAdjustModule against the Adjust SDK under Robolectric, with offline mode on, so packages
 * are queued and never sent. setUp gives each test a fresh Activity and module and locks the SDK
 * logger at verbose, so tests can count log lines. tearDown discards the SDK's default instance by
 * reflection, so the next test starts from nothing. Results are observed three ways: the answers a
 * Host.Callback records, the package queue the SDK persists under AdjustIoPackageQueue, and
 * ShadowLog text. State that the SDK loads at start, such as a saved ActivityState or attribution,
 * is written with Util.writeObject before init.
 */
package com.jallavel.snplugin.adjust;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.ActivityState;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.Util;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jallavel.snplugin.Host;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SnAdjustModuleTest {
    private Activity activity;
    private SnAdjustModule module;
    private final Host.Callback callback = new Host.Callback();

    @Before
    public void setUp() {
        activity = Host.activity();
        module = new SnAdjustModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.setOfflineMode(true);
        // Several tests wait on verbose messages. Locking the level keeps later setLogLevel calls
        // from lowering it, so those lines still appear.
        AdjustFactory.getLogger().setLogLevel(LogLevel.VERBOSE, false);
        AdjustFactory.getLogger().lockLogLevel();
    }

    /** Each test starts the SDK as a new app process does. */
    @After
    public void tearDown() throws Exception {
        // teardown alone leaves the static defaultInstance set. Clearing it makes the next
        // Adjust.getDefaultInstance() build a new instance, so no queue or state carries over
        // between tests.
        Adjust.getDefaultInstance().teardown();
        Field defaultInstance = Adjust.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    private void init() {
        module.init(JSONObject.parseObject("{appToken:'abcdefghijkl',environment:'sandbox'}"));
    }

    /**
     * Registering a package named com.google.android.gms makes Play Services look installed to the
     * shadow package manager. The GAID tests that expect an id call this first, and
     * getGaidWithoutPlayServices leaves it out to reach the -1 answer.
     */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /** The parameters of each package that the SDK has queued on this path, once there are count of them. */
    private List<Map<String, String>> queued(String path, int count) {
        List<Map<String, String>> found = new ArrayList<>();
        // await reruns the scan, idling the main looper each time, until enough packages appear.
        // found is cleared first so that a retry does not count earlier matches twice.
        Host.await(() -> {
            found.clear();
            // The queue file is read fresh on each pass. A null read, as before the SDK has
            // written the file, is treated as an empty queue.
            List<ActivityPackage> queue = Util.readObject(activity, "AdjustIoPackageQueue", "Package queue", List.class);
            for (ActivityPackage activityPackage : queue == null ? List.<ActivityPackage>of() : queue) {
                if (activityPackage.getPath().equals(path)) {
                    found.add(activityPackage.getParameters());
                }
            }
            // The >= test means extra packages on the same path don't stall the wait. Callers look
            // only at the first ones.
            return found.size() >= count;
        });
        return found;
    }

    /** How many log lines hold the text. */
    private long logged(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void initStartsASessionThatStaysOffline() {
        init();
        Map<String, String> session = queued("/session", 1).get(0);
        assertEquals("abcdefghijkl", session.get("app_token"));
        assertEquals("sandbox", session.get("environment"));
        // Waiting for the paused line first gives the package handler time to report its state.
        // Only then does the absence of any "can send" line show that offline mode held.
        Host.await(() -> logged("Package handler is paused") > 0);
        assertEquals(0, logged("Package handler can send"));
    }

    @Test
    public void followsTheHostActivity() {
        init();
        module.onActivityPause();
        Host.await(() -> logged("Subsession end") == 1);
        // The count is read after the pause, so the resume check needs a start line beyond any
        // already logged, including any from init.
        long starts = logged("Subsession start");
        module.onActivityResume();
        Host.await(() -> logged("Subsession start") > starts);
    }

    @Test
    public void setEnabledTurnsTheSdkOff() {
        init();
        module.getEnabled(callback);
        assertEquals(true, callback.last());
        module.setEnabled(false);
        // The poll allows for the disabled state reaching getEnabled some time after setEnabled
        // returns.
        Host.await(() -> {
            module.getEnabled(callback);
            return Boolean.FALSE.equals(callback.last());
        });
    }

    @Test
    public void getSdkVersion() {
        module.getSdkVersion(callback);
        assertEquals("android4.32.0", callback.last());
    }

    @Test
    public void getAdidAnswersTheSavedDeviceId() {
        ActivityState state = new ActivityState();
        state.adid = "adid-1";
        // The state is saved under the file the SDK loads at start, before init. The SDK then
        // finds this adid as if an earlier run had saved it.
        Util.writeObject(state, activity, "AdjustIoActivityState", "Activity state");
        init();
        Host.await(() -> {
            module.getAdid(callback);
            return "adid-1".equals(callback.last());
        });
    }

    @Test
    public void getGoogleAdIdGoesThroughPlayServices() throws Exception {
        installPlayServices();
        module.getGoogleAdId(callback);
        // The expected id comes from the same AdvertisingIdClient call, so the test checks that
        // the module passes that value through.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), callback.last());
    }

    @Test
    public void getAmazonAdIdReadsTheFireOsSetting() {
        // With no advertising_id secure setting the answer is null. After the setting is written,
        // the same call returns it, so the module reads it on each call.
        module.getAmazonAdId(callback);
        assertNull(callback.last());
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "fire-id");
        module.getAmazonAdId(callback);
        assertEquals("fire-id", callback.last());
    }

    @Test
    public void setPushTokenGoesWithLaterPackages() {
        init();
        module.setPushToken("push-1");
        module.trackEvent(JSONObject.parseObject("{eventToken:'abc123'}"));
        // The token is set before the event, and the event package queued afterwards carries it as
        // push_token.
        assertEquals("push-1", queued("/event", 1).get(0).get("push_token"));
    }

    @Test
    public void getGaidWithPlayServices() throws Exception {
        installPlayServices();
        module.getGaid(callback);
        JSONObject answer = callback.last();
        assertEquals(0, answer.get("code"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), answer.get("gaid"));
    }

    @Test
    public void getGaidWithoutPlayServices() {
        module.getGaid(callback);
        JSONObject answer = callback.last();
        assertEquals(-1, answer.get("code"));
        assertEquals("google play service 不可用", answer.get("msg"));
    }

    @Test
    public void trackEventQueuesEachField() {
        init();
        // The first event sets every field. Revenue 1.5 comes back as "1.50000", orderId as
        // deduplication_id, and partner value 2 as the string "2". The second event's empty
        // callbackId leaves event_callback_id out of its package altogether.
        module.trackEvent(JSONObject.parseObject("{eventToken:'abc123',callbackId:'cb-1',orderId:'order-1',"
                + "revenue:{revenue:1.5,currency:'EUR'},callbackParams:{k:'v'},partnerParams:{p:2}}"));
        module.trackEvent(JSONObject.parseObject("{eventToken:'def456',callbackId:''}"));
        List<Map<String, String>> events = queued("/event", 2);
        Map<String, String> event = events.get(0);
        assertEquals("abc123", event.get("event_token"));
        assertEquals("cb-1", event.get("event_callback_id"));
        assertEquals("order-1", event.get("deduplication_id"));
        assertEquals("1.50000", event.get("revenue"));
        assertEquals("EUR", event.get("currency"));
        assertEquals("{\"k\":\"v\"}", event.get("callback_params"));
        assertEquals("{\"p\":\"2\"}", event.get("partner_params"));
        assertFalse(events.get(1).containsKey("event_callback_id"));
    }

    @Test
    public void trackAdRevenueQueuesSourceAndPayload() {
        init();
        // Revenue 1E+400 is beyond double range. That payload is rejected with one "trackAdRevenue
        // json data error" log line and queues nothing, so only the 0.5 call queues an ad_revenue
        // package.
        module.trackAdRevenue("applovin_max_sdk", JSONObject.parseObject("{revenue:1E+400}"));
        module.trackAdRevenue("applovin_max_sdk", JSONObject.parseObject("{revenue:0.5}"));
        Map<String, String> adRevenue = queued("/ad_revenue", 1).get(0);
        assertEquals("applovin_max_sdk", adRevenue.get("source"));
        assertEquals("{\"revenue\":0.5}", adRevenue.get("payload"));
        assertEquals(1, logged("trackAdRevenue json data error"));
        // Queried again after the first wait: still exactly one package, so the rejected payload
        // never arrives late.
        assertEquals(1, queued("/ad_revenue", 1).size());
    }

    @Test
    public void getAttributionBeforeTheSdkHasOne() {
        // Before init there is no attribution, and the answer is code -1 rather than empty data.
        module.getAttribution(callback);
        JSONObject answer = callback.last();
        assertEquals(-1, answer.get("code"));
        assertEquals("attribution is null", answer.get("msg"));
    }

    @Test
    public void getAttributionAnswersTheSavedOne() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = "tt";
        attribution.network = "Organic";
        // campaign is an empty string, and the answer's data leaves it out. Only trackerToken,
        // network and costAmount come back.
        attribution.campaign = "";
        attribution.costAmount = 1.5;
        Util.writeObject(attribution, activity, "AdjustAttribution", "Attribution");
        init();
        // The SDK loads the saved attribution after init returns, so the test waits for it before
        // asking the module.
        Host.await(() -> Adjust.getAttribution() != null);
        module.getAttribution(callback);
        JSONObject answer = callback.last();
        assertEquals(0, answer.get("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(Set.of("trackerToken", "network", "costAmount"), data.keySet());
        assertEquals("tt", data.get("trackerToken"));
        assertEquals(1.5, data.get("costAmount"));
    }
}
