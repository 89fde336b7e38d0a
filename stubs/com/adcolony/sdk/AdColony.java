/* Stand-in for the AdColony ad SDK: no ad is ever available. */
package com.adcolony.sdk;

import android.app.Activity;

public final class AdColony {

    private AdColony() {
    }

    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
    }

    /** Answers at once that the zone has no ad. */
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone());
    }
}
