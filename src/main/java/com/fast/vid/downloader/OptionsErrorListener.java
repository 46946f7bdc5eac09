/*
 * Error listener for the options request in FetchOptionsService. It does nothing, so after a
 * failure the previously saved "allowed_websites" value, or the default in
 * ClipboardChangeListener, stays in use.
 */
package com.fast.vid.downloader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class OptionsErrorListener implements Response.ErrorListener {
    private final FetchOptionsService service;
    OptionsErrorListener(FetchOptionsService fetchOptionsService) {
        this.service = fetchOptionsService;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
