/*
 * Handles the server's reply to a media lookup. On a true status it builds ResolutionItems from
 * the data array, inflates a full-screen popup listing them through ResolutionAdapter, and wires
 * the cancel and download buttons. The stored current_downloads and ad_per_download options decide
 * whether the popup is shown at once or only after an interstitial ad. On a false status it shows
 * a server message in Arabic or English. Every path dismisses the activity's wait window, and any
 * exception during parsing ends in the generic parsing error toast.
 */
package com.fast.vid.downloader;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class ResolutionResponseHandler implements MediaDownloader.DownloadCallback {
    final MainActivity activity;
    final OptionsDatabase prefs;
    final Typeface typeface;
    final MediaDownloader downloader;

    ResolutionResponseHandler(MainActivity activity, OptionsDatabase prefs, Typeface typeface, MediaDownloader downloader) {
        this.activity = activity;
        this.prefs = prefs;
        this.typeface = typeface;
        this.downloader = downloader;
    }

    @Override
    public void onFailure() {
        this.activity.waitWindow.dismiss();
        Toast.makeText(this.activity.getApplicationContext(), this.activity.getApplicationContext().getText(R.string.error_parsing), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            // Both options are parsed before the response is read, so a non-numeric value sends
            // control straight to the catch block.
            int cur = Integer.parseInt(prefs.getOption("current_downloads"));
            int ad_per = Integer.parseInt(prefs.getOption("ad_per_download"));
            Log.e("ad_per", ad_per + "");
            Log.e("curet", cur + "");
            if (response.getBoolean("status")) {
                // The whitespace-stripped type appears in the popup title and is passed to
                // DownloadButtonClickListener.
                String type = response.getString("type").replaceAll("\\s+", "");

                Log.e("type", type);
                JSONArray data = response.getJSONArray("data");


                ArrayList<ResolutionItem> items = new ArrayList<>();
                int len = data.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    // Keys are read exactly as written, and a row missing either one throws, which
                    // rejects the whole response through the catch block.
                    String resolution = obj.getString("resulotion");
                    String url = obj.getString("src");
                    Log.e("about", resolution + "      --- " + url);

                    items.add(new ResolutionItem(url, resolution));
                }
                //inflate download resolution layout
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.content_process, null);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.popupanim);
                layout.setAnimation(animation);

                RecyclerView rec = (RecyclerView) layout.findViewById(R.id.resolutions_recycler_view);
                final ResolutionAdapter adapter = new ResolutionAdapter(activity.getApplicationContext(), items);

                rec.setLayoutManager(new GridLayoutManager(activity.getApplicationContext(), 1));
                rec.setAdapter(adapter);


                // Stored on the activity so CancelClickListener and InterstitialAdCallback can
                // reach it to dismiss or show it.
                activity.updatePopup = new PopupWindow(layout
                        , ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT, true);

                activity.updatePopup.setFocusable(true);
                // Example: with ad_per_download 3 and current_downloads 3 the ad path is taken and
                // the popup waits for the ad callback; with current_downloads 2 it is shown
                // immediately.
                if (cur >= ad_per) {
                    activity.overlayPending = true;

                    final InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext(), "YOUR_PLACEMENT_ID");
                    // Load a new interstitial ad
                    interstitialAd.loadAd();

                    // The listener gets the inflated layout so that it can show the popup itself
                    // once the ad loads or fails.
                    interstitialAd.setAdListener(new InterstitialAdCallback(this,
                            layout, interstitialAd));


                } else {
                    activity.waitWindow.dismiss();
                    activity.updatePopup.showAtLocation(layout
                            , Gravity.CENTER, 0, 0);
                }
                //set download media type
                TextView networkType = (TextView) layout.findViewById(R.id.network_type);
                networkType.setTypeface(typeface);
                networkType.setText("Download " + type + " Media");
                Button download = (Button) layout.findViewById(R.id.download_button);
                TextView cancel = (TextView) layout.findViewById(R.id.cancel);
                cancel.setOnClickListener(new CancelClickListener(this));
                // The adapter is passed in rather than a URL because the selection is read only
                // when the button is clicked.
                download.setOnClickListener(new DownloadButtonClickListener(this, adapter, type)); //when user choose resolution, download

            } else {
                // getDisplayLanguage returns the language name in the default locale's own
                // language, which is why the Arabic-script name is checked alongside the English
                // forms.
                String language = Locale.getDefault().getDisplayLanguage();
                Log.e("aln", language);

                //language of error message
                final String lang = language.equals("العربية") || language.toUpperCase().equals("AR") || language.toLowerCase().equals("arabic") ? "ar" : "en";
                activity.waitWindow.dismiss();
                // Example: under an Arabic locale the message comes from the "error_message_ar"
                // key, otherwise from "error_message_en"; a missing key throws into the catch
                // block.
                Toast.makeText(activity.getApplicationContext(), response.getString("error_message_" + lang), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            //parsing error from server
            Log.e("Index parsing Error", e.getMessage());
            activity.waitWindow.dismiss();
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getText(R.string.error_parsing), Toast.LENGTH_LONG).show();
        }

    }


}
