/*
 * Handles a tap on the download label. It plays the press animation on the submit image and
 * rejects an empty URL field with a toast. Otherwise it shows the wait popup and passes the field
 * text to MainActivity.fetchLink.
 */
package com.fast.vid.downloader;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

class DownloadClickListener implements View.OnClickListener {
    private final ImageView submit;
    private final EditText urlField;
    private final MainActivity activity;

    DownloadClickListener(MainActivity mainActivity, ImageView submit,
                          EditText urlField) {
        this.activity = mainActivity;
        this.submit = submit;
        this.urlField = urlField;
    }

    @Override
    public void onClick(View v) {
        submit.startAnimation(activity.scaleDownAnim);
        // Only exactly empty text is rejected; text made only of spaces goes on to the fetch.
        if (urlField.getText().toString().equals("")) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getText(R.string.empty_url), Toast.LENGTH_LONG).show();
        } else {
            activity.showWaitWindow();

            Log.e("downloads_reciever link", urlField.getText().toString());
            activity.fetchLink(urlField.getText().toString());

        }
    }
}
