/*
 * Stand-in for the ad network's SDK (not the real one): only the members that the app calls.
 * No ad is ever fetched or shown here; the project README names it.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The banner: a plain empty view that loads nothing. */
public class AdView extends View implements Ad {
    /**
     * Ignores the placement id and size, which the SDK uses to request the banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
