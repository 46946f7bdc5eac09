/*
 * Posted by MainActivity.onCreate when the activity is opened from the clipboard notification.
 * Once the layout has run, it fills the URL field with the link, shows the wait popup and starts
 * the fetch.
 */
package com.fast.vid.downloader;

import android.widget.EditText;

class LinkRunnable implements Runnable {
    private final MainActivity activity;
    private final EditText urlField;
    private final String link;

    LinkRunnable(MainActivity mainActivity, EditText urlField, String link) {
        this.activity = mainActivity;
        this.urlField = urlField;
        this.link = link;
    }

    public void run() {
        urlField.setText(link);
        activity.showWaitWindow();
        activity.fetchLink(link);
    }
}
