/*
 * Click handler for the resolution popup's download button. With a row chosen, it passes the
 * adapter's selected url and the media type given at construction to the owner's downloader,
 * raises the stored current_downloads counter and dismisses the activity's popup. With no row
 * chosen, it shows a toast and leaves the popup open, so the user can still choose.
 */
package com.fast.vid.downloader;

import android.view.View;
import android.widget.Toast;

/**
 * Starts the download of the chosen url as the given media type.
 */
class DownloadButtonClickListener implements View.OnClickListener {

    final ResolutionResponseHandler owner;
    final ResolutionAdapter adapter;
    final String type;

    DownloadButtonClickListener(ResolutionResponseHandler owner, ResolutionAdapter resolutionAdapter, String type) {
        this.owner = owner;
        this.adapter = resolutionAdapter;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // An empty string means no row has been chosen, which is the adapter's starting value.
        if (adapter.getSelectedUrl().equals("")) { //if user did not choose resolution
            Toast.makeText(owner.activity.getApplicationContext()
                    , owner.activity.getApplicationContext().getText(R.string.choose_resolution_toast)
                    , Toast.LENGTH_LONG).show();
        } else {
            owner.downloader.downloadMedia(adapter.getSelectedUrl(), type);
            // Counted only after a download starts; ResolutionResponseHandler compares this
            // counter with ad_per_download.
            int cur = Integer.parseInt(owner.prefs.getOption("current_downloads"));
            // The option is stored as text, so it is parsed, raised and written back: "1" becomes
            // "2". A value that is not a number makes parseInt throw before the popup is
            // dismissed.
            owner.prefs.setOption("current_downloads", "" + (cur + 1));
            owner.activity.updatePopup.dismiss();
        }


    }
}
