/* Stand-in for the Audience Network error passed to InterstitialAdListener.onError. */
package com.facebook.ads;

public final class AdError {

    private AdError() {
    }
}
