/* Stand-in for an AdColony zone, as handed to AdColonyInterstitialListener.onRequestNotFilled. */
package com.adcolony.sdk;

public final class AdColonyZone {

    AdColonyZone() {
    }
}
