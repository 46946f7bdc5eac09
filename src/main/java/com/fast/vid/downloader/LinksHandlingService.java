/*
 * Long-running started service that owns the single ClipboardChangeListener for the app.
 * MainActivity starts it when it is not already running, and it unregisters the listener when
 * destroyed.
 */
package com.fast.vid.downloader;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LinksHandlingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public LinksHandlingService() {
    }
    public int startCount = 0;
    private ClipboardChangeListener clipboardListener;

    /**
     * MainActivity builds an instance with this constructor only to read its class for the service
     * intent; the context argument is not kept.
     */
    public LinksHandlingService(Context context) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        //get manager
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The null check stops repeated start commands from registering a second listener, which
        // would produce duplicate notifications for each copy.
        if (clipboardListener == null) {
            clipboardListener = new ClipboardChangeListener(this, clipboardManager);
            clipboardManager.addPrimaryClipChangedListener(clipboardListener);
        }
        // After the process is killed, the system restarts the service and this method registers a
        // fresh listener.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
        Intent broadcastIntent = new Intent(".RestartSensor");
        sendBroadcast(broadcastIntent);
    }



}
