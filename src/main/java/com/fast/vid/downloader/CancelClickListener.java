/*
 * Closes the resolution picker popup held by the activity when the cancel control is tapped.
 */
package com.fast.vid.downloader;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ResolutionResponseHandler owner;
    CancelClickListener(ResolutionResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.updatePopup.dismiss();
    }
}
