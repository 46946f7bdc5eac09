/*
 * Stand-in for the ad network's SDK (not the real one): only the members that the app calls.
 * No ad is ever fetched or shown here; the project README names it.
 */
package com.facebook.ads;

public class AdSettings {
    /**
     * Does nothing, where the SDK registers the device for test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
