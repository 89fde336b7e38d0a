/* Stand-in for the Chartboost ad SDK: no ad is ever available. */
package com.chartboost.sdk;

public final class Chartboost {

    private Chartboost() {
    }

    /** No ad ever loads or shows, so the delegate is never called and is not kept. */
    public static void setDelegate(ChartboostDelegate delegate) {
    }

    public static void cacheInterstitial(String location) {
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void showInterstitial(String location) {
    }

    /** There is never an ad on screen to close, so the back press is never consumed. */
    public static boolean onBackPressed() {
        return false;
    }
}
