/*
 * Main screen that takes a link from a text share, from the clipboard notification or from the
 * typed URL field. It shows a wait popup and sends the link to the server through MediaDownloader,
 * with ResolutionResponseHandler handling the reply. On creation it also starts the clipboard and
 * options services, asks for storage permission, checks for app updates and loads a banner ad.
 * MediaDownloader reopens this activity with an "ExtraType" of "permissionStorage" when storage
 * permission is missing. An "ExtraType" of "permissionWindow" opens the overlay-permission
 * settings screen.
 */
package com.fast.vid.downloader;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import java.util.Locale;

public class MainActivity extends Activity {


    Intent serviceIntent;

    private LinksHandlingService clipboardService;

    private int storageRequestCode;
    private int[] grantResults;
    /**
     * Loaded in onCreate and played by DownloadClickListener on each tap, so it must be set before
     * the label can be tapped.
     */
    Animation scaleDownAnim;
    PopupWindow waitWindow;
    PopupWindow updatePopup;
    Context appContext;
    Boolean isResultShown = false;
    Boolean overlayPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = getApplicationContext();

        // The system makes its own service instance when the service is started; this object only
        // supplies the class name for the intent and the running check.
        clipboardService = new LinksHandlingService(this);
        serviceIntent = new Intent(this, clipboardService.getClass());
        // Skipping the start when the service is already running adds to the null guard inside
        // onStartCommand.
        if (!isServiceRunning(clipboardService.getClass())) {
            startService(serviceIntent);
        }

        checkForUpdates();

        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        final EditText urlField = (EditText) findViewById(R.id.post_link);
        // For a shared text item, the fill-and-fetch step is posted to the root view so it runs
        // after layout, when the wait popup can be shown.
        if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("text/")) {
                findViewById(R.id.activity_main).post(new SharedTextRunnable(this, urlField, intent));
            }
        }
        // The "NotiLink" extra is set only by the clipboard notification, which also carries the
        // copied text under "link".
        if (intent.hasExtra("NotiLink")) {
            String link = intent.getExtras().getString("link");

            findViewById(R.id.activity_main).post(new LinkRunnable(this, urlField, link));
        }
        // The user's answer arrives later, asynchronously, through onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        onRequestPermissionsResult(storageRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantResults);
        if (getIntent().hasExtra("ExtraType")) {


            if (getIntent().getStringExtra("ExtraType").equalsIgnoreCase("permissionStorage")) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                onRequestPermissionsResult(storageRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantResults);
            }
            if (getIntent().getStringExtra("ExtraType").equalsIgnoreCase("permissionWindow")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkOverlayPermission();
                }
            }
        }

        Typeface kufi_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "kufi.ttf");
        TextView first_p = (TextView) findViewById(R.id.first_p);
        TextView second_p = (TextView) findViewById(R.id.second_p);
        TextView post_link = (TextView) findViewById(R.id.post_link);
        TextView submit_text = (TextView) findViewById(R.id.submit_text);
        ImageView submit = (ImageView) findViewById(R.id.submit);
        TextView app_name = (TextView) findViewById(R.id.app_name);
        scaleDownAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.scale_down);

        // The options service is started on every creation of this screen, so the allowed-domain
        // list is requested again each time.
        startService(new Intent(MainActivity.this, FetchOptionsService.class));


        first_p.setTypeface(kufi_font);
        second_p.setTypeface(kufi_font);
        post_link.setTypeface(kufi_font);
        app_name.setTypeface(kufi_font);
        urlField.setTypeface(kufi_font);
        LinearLayout fanBannerContainer = (LinearLayout) findViewById(R.id.fan_banner_container);
        fanBannerContainer.setVisibility(View.VISIBLE);
        AdView adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        fanBannerContainer.addView(adView);
        adView.loadAd();
        submit_text.setTypeface(kufi_font);
        // The listener is attached to the text label; the submit image is passed in only so its
        // press animation can play.
        submit_text.setOnClickListener(new DownloadClickListener(this, submit, urlField));

    }

    /**
     * Compares each running service's class name with the given class. From API 26 the list holds
     * only this app's own services, which is all this check needs.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;

            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    public void share_app(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_app_text));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void rate_app(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getText(R.string.app_url).toString())));
    }

    public void about_app(View v) {


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        finish();


    }

    public void contact_app(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://id.vidhost.example/contact.php"));
        startActivity(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 produces a toast; any other code does nothing here.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(MainActivity.this, getText(R.string.draw_allowed), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(MainActivity.this, getText(R.string.permission), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Returns true when the permission is already granted or the API level is below 23. Otherwise
     * it opens the system overlay screen for this package and returns false. The outcome then
     * comes back through onActivityResult with code 123.
     */
    public Boolean checkOverlayPermission() {
        Boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                        123);
                hasPermission = false;

            }
        }
        return hasPermission;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A toast is shown only when the permission is now granted; a refusal shows nothing.
        if (requestCode == 123 && Settings.canDrawOverlays(this)) {

            Toast.makeText(MainActivity.this, getText(R.string.draw_allowed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * @param v open downloads view
     */
    public void open_downloads(View v) {
        // Devices without an activity for the downloads view raise ActivityNotFoundException,
        // which is reported with a toast.
        try {
            Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getText(R.string.downloads_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param link fetch link post and last link
     */
    public void fetchLink(String link) {


        // A new downloader and options database are built on every call. The typeface is loaded
        // again here for the response handler.
        MediaDownloader downloader = new MediaDownloader(getApplicationContext());

        OptionsDatabase myDB = new OptionsDatabase(getApplicationContext());
        Typeface kufi_font = Typeface.createFromAsset(getApplicationContext().getAssets(), "kufi.ttf");
        // The link is percent-encoded into the query, so "a b&c" is sent as "a%20b%26c". The "GET"
        // argument makes fetchJson take its GET branch.
        downloader.fetchJson(new
                        ResolutionResponseHandler(MainActivity.this,
                        myDB, kufi_font, downloader), "https://vidhost.example/FastVid/fetch.php?link="
                        + Uri.encode(link),
                "GET");
        Log.e("LInk", "https://vidhost.example/FastVid/fetch.php?link="
                + Uri.encode(link));
    }

    /**
     * Show progress dialog until we fetch link
     */
    public void showWaitWindow() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.wait_window, null);
        popupView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.popupanim));

        TextView wait_textview = (TextView) popupView.findViewById(R.id.wait_textview);
        wait_textview.setText(getApplicationContext().getText(R.string.wait));
        // Each call makes a new full-screen focusable popup and overwrites the waitWindow field
        // with it.
        waitWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        waitWindow.setFocusable(true);


        waitWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    void checkForUpdates() {
        try {
            String language = Locale.getDefault().getDisplayLanguage();
            Log.e("aln", language);
            if (language.equals("العربية") || language.toUpperCase().equals("AR") || language.toLowerCase().equals("ARABIC")) {

            }

            // The installed version code is sent to the server, and UpdateResponseHandler decides
            // from the reply what to show.
            int versionCode = this.getApplicationContext().getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.e("code", "" + versionCode);
            MediaDownloader downloader = new MediaDownloader(this.getApplicationContext());
            downloader.fetchJson(new
                            UpdateResponseHandler(MainActivity.this),
                    "https://vidhost.example/FastVid/fetch.php?check_updates=true&app_version_code=" + versionCode,
                    "GET");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
