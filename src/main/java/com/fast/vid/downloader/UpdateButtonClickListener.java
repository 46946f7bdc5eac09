/*
 * Click handler for the update popup's button. It starts an ACTION_VIEW activity for the app url
 * given at construction, through the owning handler's activity, and leaves the popup open.
 */
package com.fast.vid.downloader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Update button of the update popup: opens the app's page, as rate_app does.
 */
class UpdateButtonClickListener implements View.OnClickListener {
    final UpdateResponseHandler owner;
    final String appUrl;

    UpdateButtonClickListener(UpdateResponseHandler owner, String appUrl) {
        this.owner = owner;
        this.appUrl = appUrl;
    }

    @Override
    public void onClick(View v) {
        owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
    }
}
