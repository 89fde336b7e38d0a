/* Stand-in for the AdMob ad listener: callbacks the levels override; no ad ever triggers them. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
