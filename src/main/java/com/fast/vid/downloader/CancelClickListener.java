package com.fast.vid.downloader;

import android.view.View;

/**
 * Closes the resolution popup without starting a download or counting one.
 */
class CancelClickListener implements View.OnClickListener {
    final ResolutionResponseHandler owner;
    CancelClickListener(ResolutionResponseHandler value) {
        this.owner = value;
    }

    @Override
    public void onClick(View arg2) {
        owner.activity.updatePopup.dismiss();
    }
}
