/*
 * Handles the close control of the update popup: the popup is always dismissed, and when the
 * update was flagged as necessary the owner's activity is finished as well.
 */
package com.fast.vid.downloader;

import android.view.View;
import android.widget.PopupWindow;

class ClosePopupClickListener implements  View.OnClickListener{
    final UpdateResponseHandler owner;
    final Boolean updateNecessary;
    final PopupWindow window;

    ClosePopupClickListener(UpdateResponseHandler owner, Boolean necessaryUpdate, PopupWindow popupWindow){
        this.owner=owner;
        this.updateNecessary=necessaryUpdate;
        this.window=popupWindow;
    }

    @Override
    public void onClick(View v) {
        if (updateNecessary) {
            //necessary update, when user clicks on close, exit from App
            window.dismiss();
            // Dismissing first and then finishing leaves no popup attached to a finishing
            // activity.
            owner.activity.finish();
        } else {
            window.dismiss();
        }
    }
}
