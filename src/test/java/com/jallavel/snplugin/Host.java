package com.jallavel.snplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The host's part in the tests: its Activity, the main looper, and a script's callback. */
public final class Host {
    /** The host's Activity, with the INTERNET permission granted as the device does. */
    public static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return activity;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A script's callback: it keeps every answer, and whether the last one kept it alive. */
    public static class Callback implements UniJSCallback {
        public final List<Object> answers = new ArrayList<>();
        public boolean keptAlive;

        @Override
        public void invoke(Object data) {
            answers.add(data);
            keptAlive = false;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
            keptAlive = true;
        }

        /** The last answer, once there is one. */
        public <T> T last() {
            await(() -> !answers.isEmpty());
            return (T) answers.get(answers.size() - 1);
        }
    }
}
