/*
 * Stand-in for the ad network's SDK (not the real one): only the members that the app calls.
 * No ad is ever fetched or shown here; the project README names it.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Empty, where the SDK initializes itself on this call.
     */
    public static void initialize(Context context) {
    }
}
