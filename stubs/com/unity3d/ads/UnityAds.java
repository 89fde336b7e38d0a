/* Stand-in for the Unity Ads SDK: no ad is ever ready. */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    private UnityAds() {
    }

    /** No ad ever loads or shows, so listeners are never called and are not kept. */
    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }

    public enum UnityAdsError {
    }

    public enum FinishState {
    }
}
