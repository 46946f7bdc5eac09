/*
 * Posted by MainActivity.onCreate for a text share. After layout, it puts the shared EXTRA_TEXT
 * into the URL field, shows the wait popup and fetches it.
 */
package com.fast.vid.downloader;

import android.content.Intent;
import android.widget.EditText;

class SharedTextRunnable implements Runnable {
    private final MainActivity activity;
    private final EditText urlField;
    private final Intent intent;

    SharedTextRunnable(MainActivity mainActivity, EditText urlField, Intent intent) {
        this.activity = mainActivity;
        this.urlField = urlField;
        this.intent = intent;
    }

    public void run() {

        urlField.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        activity.showWaitWindow();
        // The whole shared text is used as the link, so any words around a URL are sent with it,
        // percent-encoded by fetchLink.
        activity.fetchLink(intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
