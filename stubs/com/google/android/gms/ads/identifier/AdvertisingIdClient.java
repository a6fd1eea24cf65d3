// Stand-in for Google Play services' advertising ID client. The ID is one random UUID that is
// kept for the device; without Play services there is none.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * The ID sits in this app's preferences under the Play services package name, so clearing app data
 * gives a new one, and no main-thread check is made, unlike Play services, which throws there.
 */
public class AdvertisingIdClient {
    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Always false here, while Play services reports the user's opt-out setting.
         */
        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int available = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        if (available != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(available);
        }
        SharedPreferences device = context.getSharedPreferences(
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE, Context.MODE_PRIVATE);
        String id = device.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            device.edit().putString("advertising_id", id).apply();
        }
        return new Info(id);
    }
}
