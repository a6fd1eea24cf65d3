// Replacement for Microsoft Clarity's SDK, which is not served. It records no session; it keeps
// what a session would be tagged with: the config it was started with and the custom user ID.
package com.microsoft.clarity;

import android.content.Context;

public class Clarity {
    private static ClarityConfig config;
    private static String customUserId;

    public static void initialize(Context context, ClarityConfig config) {
        Clarity.config = config;
    }

    public static void setCustomUserId(String customUserId) {
        Clarity.customUserId = customUserId;
    }

    /** The config of the running session, or null before initialize. */
    public static ClarityConfig getConfig() {
        return config;
    }

    public static String getCustomUserId() {
        return customUserId;
    }
}
