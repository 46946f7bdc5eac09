/*
 * Reacts to an interstitial ad that is requested before the resolution popup appears. Once the ad
 * loads it is shown, the download counter option is reset to "0", the wait window is dismissed and
 * the resolution popup is shown. On a load error the ad is skipped and the same popup is shown
 * anyway, so the user reaches the picker either way. The remaining callbacks do nothing.
 */
package com.fast.vid.downloader;

import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class InterstitialAdCallback implements InterstitialAdListener {
    final ResolutionResponseHandler owner;
    final View popupView;
    final InterstitialAd ad;

    InterstitialAdCallback(ResolutionResponseHandler owner, View view, InterstitialAd ad) {
        this.owner = owner;
        this.popupView = view;
        this.ad = ad;
    }


    @Override
    public void onAdLoaded(Ad ad) {
        // Checks the stored ad instance, not the callback argument, before showing it.
        if (this.ad != null && this.ad.isAdLoaded()) {
            this.ad.show();

            // Resetting to "0" restarts the count that ResolutionResponseHandler compares with
            // ad_per_download.
            owner.prefs.setOption("current_downloads", "0");
            owner.activity.waitWindow.dismiss();
            owner.activity.updatePopup.showAtLocation(popupView
                    , Gravity.CENTER, 0, 0);
        }


    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("facebook ad error", "true");
        Log.e("ad error", "Error: " + adError.getErrorMessage());

        // Without this the wait window would stay up over the picker after a failed ad.
        owner.activity.waitWindow.dismiss();
        owner.activity.updatePopup.showAtLocation(popupView
                , Gravity.CENTER, 0, 0);

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }
}
