package com.fast.vid.downloader;

import android.content.Intent;
import android.widget.EditText;

class SharedTextRunnable implements Runnable {
    private final MainActivity proxyActivity;
    private final EditText urlField;
    private final Intent intent;

    SharedTextRunnable(MainActivity mainActivity, EditText urlField, Intent intent) {
        this.proxyActivity = mainActivity;
        this.urlField = urlField;
        this.intent = intent;
    }

    public void run() {

        urlField.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        proxyActivity.showWaitWindow();
        proxyActivity.fetchLink(intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
