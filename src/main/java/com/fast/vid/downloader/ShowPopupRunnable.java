/*
 * Shows a popup window centered with no offset when run, so that UpdateResponseHandler can post
 * the show to the UI thread's message queue instead of showing it directly.
 */
package com.fast.vid.downloader;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class ShowPopupRunnable implements  Runnable{
    final UpdateResponseHandler owner;
    final PopupWindow window;
    final View view;

    ShowPopupRunnable(UpdateResponseHandler owner, PopupWindow popupWindow, View root){
        this.owner=owner;
        this.window=popupWindow;
        this.view=root;
    }
    @Override
    public void run() {
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
