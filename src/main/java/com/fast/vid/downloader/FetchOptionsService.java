/*
 * Started service that sends one GET request for the server options each time it receives a start
 * command. OptionsResponseListener saves the returned "allowed_websites" value to default shared
 * preferences for ClipboardChangeListener, and OptionsErrorListener receives failures.
 */
package com.fast.vid.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

public class FetchOptionsService extends Service {
    public FetchOptionsService() {

    }

    /**
     * The service cannot be bound; it is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (JsonObjectRequest.Method.GET, "https://vidhost.example/FastVid/fetch.php?get_options=true",
                        null, new OptionsResponseListener(FetchOptionsService.this), new OptionsErrorListener(FetchOptionsService.this));

        RequestManager.getInstance(FetchOptionsService.this).addToRequestQueue(jsonObjectRequest);
        // The request gets a 20000 ms initial timeout, with Volley's default retry count and
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // START_STICKY asks the system to restart the service after it is killed. The restart runs
        // onStartCommand again, and since the intent is ignored, the options are fetched again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
