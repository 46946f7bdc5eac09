/*
 * Handles the server's answer to an update check. When has_new_version is true it reads the update
 * text, app URL and necessary flag, inflates a full-screen update popup, and posts the popup's
 * display to the main layout, so that it appears only after this method has wired the update and
 * close buttons. Through ClosePopupClickListener, the necessary flag decides whether closing the
 * popup also finishes the activity. A false has_new_version, a failed request or a JSONException
 * leaves the screen unchanged.
 */
package com.fast.vid.downloader;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateResponseHandler implements MediaDownloader.DownloadCallback{
    final MainActivity activity;
    UpdateResponseHandler(MainActivity activity){
        this.activity=activity;
    }

    /**
     * A failed update check is ignored, and no popup is shown.
     */
    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess(JSONObject response) {
        try {

            //parse update response from server
            if (response.getBoolean("has_new_version")) {

                Log.e("new version", "detected");
                //new app version available
                final String updateText = response.getString("update_text");
                final String appUrl = response.getString("app_url");
                // All three keys are read before any view is built, so a missing one raises
                // JSONException and no popup appears.
                final Boolean necessaryUpdate = response.getBoolean("necessary_update");

                //show popup dialog that will offer user to update App
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.update_window, null);
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.popupanim);
                layout.setAnimation(animation);

                final PopupWindow popupWindow = new PopupWindow(layout
                        , ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT, true);
                // Unlike the resolution popup, this one is made non-focusable after construction.
                popupWindow.setFocusable(false);
                final View parentLayout = activity.findViewById(R.id.activity_main);
                // post queues the show for a later turn of the UI thread's loop, so the typeface,
                // text and listeners set below are in place before the popup is displayed.
                parentLayout.post(new ShowPopupRunnable(this, popupWindow,
                        layout));

                TextView update = (TextView) layout.findViewById(R.id.update_button);
                TextView close = (TextView) layout.findViewById(R.id.close_popup);
                TextView updateTextView = (TextView) layout.findViewById(R.id.update_text_popup);
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                        "kufi.ttf");
                update.setTypeface(typeface);
                close.setTypeface(typeface);
                updateTextView.setTypeface(typeface);

                updateTextView.setText(updateText);
                update.setOnClickListener(new UpdateButtonClickListener(this,appUrl));


                close.setOnClickListener(new ClosePopupClickListener(this,necessaryUpdate,popupWindow));

            }



        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error inserting ", e.getMessage());
        }

    }
}
