/*
 * Does two jobs. fetchJson queues a Volley JSON request on the shared RequestManager queue and
 * routes the result to a DownloadCallback through FetchSuccessListener and FetchErrorListener.
 * downloadMedia hands a media URL to the system DownloadManager, saving it into the public
 * Downloads folder. Before downloading, it checks storage permission and whether the platform
 * Downloads provider is disabled, and in each case sends the user to the screen that fixes it. The
 * class holds only a context, so callers create one per use.
 */
package com.fast.vid.downloader;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Class will help download media and fetch options via android's class and will call call back after response done
 */

public class MediaDownloader {
    Context context;

    public MediaDownloader(Context applicationContext) {
        this.context = applicationContext;
    }


    /**
     * @param downloadCallback callback for the response
     * @param URL              url to fetch
     * @param method           type of request
     */

    public void fetchJson(final DownloadCallback downloadCallback, String URL, String method) {
        int requestMethod;
        if (method == "post") {
            requestMethod = JsonObjectRequest.Method.POST;
        } else {
            requestMethod = JsonObjectRequest.Method.GET;
        }
        // The request has a null body; its outcome reaches the callback only through the two
        // listeners.
        JsonObjectRequest
                jsonObjectRequest = new JsonObjectRequest
                (requestMethod, URL, null, new FetchSuccessListener(MediaDownloader.this, downloadCallback),
                        new FetchErrorListener(MediaDownloader.this, downloadCallback));


        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        // The request gets a 20000 ms initial timeout, with Volley's default retry count and
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * @param url  download link and url
     * @param type file type
     */
    public void downloadMedia(String url, String type) {
        // Without write permission, MainActivity is reopened with "ExtraType" set to
        // "permissionStorage" plus the link and type. The download itself is not started in that
        // case.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
 {
            Intent intent = new Intent(context, MainActivity.class);


            Bundle bundle = new Bundle();
            bundle.putString("ExtraType", "permissionStorage");
            bundle.putString("link", url);
            bundle.putString("ext", type);
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context can be the application
            // context, which cannot start an activity inside an existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);


        } else {
            int downloadManagerState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Any of the three disabled states sends the user to the provider's app-info page;
            // default or enabled states go on to download.
            if (downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                try {
                    Toast.makeText(context, context.getText(R.string.active_download_manager_chnace), Toast.LENGTH_LONG).show();
                /*Open the specific App Info page:*/
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // When the app-info page cannot be opened, a second toast asks the user to
                    // enable the provider.
                    Toast.makeText(context, context.getText(R.string.active_download_manager), Toast.LENGTH_LONG).show();
                }
            } else {
                String serviceString = Context.DOWNLOAD_SERVICE;
                String destination = Environment.DIRECTORY_DOWNLOADS;
                DownloadManager downloadManager;
                downloadManager = (DownloadManager) context.getSystemService(serviceString);
                Uri uri = Uri.parse(url);
                final DownloadManager.Request request = new DownloadManager.Request(uri);
                Log.e("downloading ", "true");
                // Downloads may use Wi-Fi or mobile data, but roaming is turned off further below.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle("Downloading " + type + "  Media");

                Toast.makeText(context, context.getText(R.string.start_downloading_media), Toast.LENGTH_LONG).show();
                request.setVisibleInDownloadsUi(true);

                request.setDescription("media file by IVD ");

                // The extension is chosen by substring, checked in order: a URL containing ".mp4"
                // (for example ".../v.mp4?x=1") gets .mp4. Otherwise one containing ".gif" gets
                // .gif, and anything else gets .jpg.
                String fileExtension = ".jpg";
                if (url.contains(".mp4")) {
                    fileExtension = ".mp4";

                } else if (url.contains(".gif")) {

                    fileExtension = ".gif";
                }


                // The millisecond timestamp keeps file names distinct unless two downloads start
                // in the same millisecond.
                String nameOfFile = "ID.vidhost.example_" + System.currentTimeMillis() + fileExtension;

                request.setDestinationInExternalPublicDir(destination, nameOfFile);
                request.setAllowedOverRoaming(false);

                // Lets the media scanner index the saved file once it completes.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The returned download id is not kept; progress and completion are shown only in
                // the system notification.
                downloadManager.enqueue(request);

            }


        }

    }


    /**
     * Implemented by the response handlers. For each fetchJson request, one of the two methods is
     * called once Volley delivers a response or an error.
     */
    public interface DownloadCallback {
        void onSuccess(JSONObject response);

        void onFailure();
    }
}
