/*
 * Holds one process-wide Volley request queue, created lazily from the application context of the
 * first Context passed to getInstance; Context arguments on later calls are ignored.
 */
package com.fast.vid.downloader;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private static Context context;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        RequestManager.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context lets the queue outlive the activity that first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
