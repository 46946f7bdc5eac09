/*
 * Volley error listener for MediaDownloader.fetchJson that turns any failed request into a bare
 * onFailure call, dropping the VolleyError details.
 */
package com.fast.vid.downloader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FetchErrorListener implements Response.ErrorListener {
    private final MediaDownloader.DownloadCallback downloadCallback;
    private final MediaDownloader mediaDownloader;
    FetchErrorListener(MediaDownloader mediaDownloader, MediaDownloader.DownloadCallback downloadCallback) {
        this.mediaDownloader = mediaDownloader;
        this.downloadCallback = downloadCallback;

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        downloadCallback.onFailure();


    }
}
