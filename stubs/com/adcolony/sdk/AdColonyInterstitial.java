/* Stand-in for a filled AdColony interstitial; the stand-in SDK never creates one. */
package com.adcolony.sdk;

public final class AdColonyInterstitial {

    private AdColonyInterstitial() {
    }

    public void show() {
    }

    public boolean isExpired() {
        return true;
    }
}
