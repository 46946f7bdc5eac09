/*
 * Volley success listener for MediaDownloader.fetchJson that forwards the parsed JSON object
 * unchanged to the caller's DownloadCallback.onSuccess.
 */
package com.fast.vid.downloader;

import com.android.volley.Response;

import org.json.JSONObject;

class FetchSuccessListener implements Response.Listener<JSONObject> {
    private final MediaDownloader.DownloadCallback downloadCallback;
    private final MediaDownloader mediaDownloader;

    FetchSuccessListener(MediaDownloader mediaDownloader, MediaDownloader.DownloadCallback downloadCallback) {
        this.mediaDownloader = mediaDownloader;
        this.downloadCallback = downloadCallback;
    }


    @Override
    public void onResponse(JSONObject response) {
        downloadCallback.onSuccess(response);

    }

}
