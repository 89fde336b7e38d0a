package com.valvirex.realscapes;

/**
 * Holds the Audience Network init listener that every level hands to AudienceNetworkAds.
 */
public class HealthStoreActivity {

    public static class AudienceNetworkInitializeHelper extends Level2Activity.AudienceNetworkInitializeHelper {
    }
}
