/* Stand-in for the Audience Network interstitial: it never loads, so there is never an ad to show. */
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Nothing is fetched, so the config's listener is never called. */
    public void loadAd(InterstitialLoadAdConfig config) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void show() {
    }

    public void destroy() {
        destroyed = true;
    }

    public static final class InterstitialLoadAdConfig {

        private InterstitialLoadAdConfig() {
        }
    }

    public static final class InterstitialAdLoadConfigBuilder {

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }
}
