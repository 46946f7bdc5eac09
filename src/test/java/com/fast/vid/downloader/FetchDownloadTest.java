/*
 * Robolectric tests of the path from a link to a queued download. A link typed or shared into
 * MainActivity is fetched through the server program that ServerStandIn runs, and the wait window
 * shows until the resolution popup opens. A row is then chosen, and the download button queues a
 * request with the system DownloadManager. setUp gives every test the normal state: storage
 * granted and the downloads provider installed. Single tests then deny or disable one of these.
 * The helpers submit, fetch and toastAfter pump the main looper through ServerStandIn.waitFor,
 * because the page and server replies arrive while the test waits.
 */
package com.fast.vid.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FetchDownloadTest {
    Application app;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server program only on the first call in this JVM; later calls reset its
        // settings, proxy and page.
        ServerStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Without this grant, the download click takes the permission path that
        // deniedStorageOpensMainActivityToAskAgain checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Installing the downloads provider package lets the app find the download manager
        // enabled; disabledDownloadManagerOpensItsSettings disables it on purpose.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the link and taps submit_text. */
    void submit(String link) {
        ((EditText) activity.findViewById(R.id.post_link)).setText(link);
        activity.findViewById(R.id.submit_text).performClick();
    }

    /** Submits the link and waits for the resolution popup. */
    View fetch(String link) throws Exception {
        submit(link);
        // The wait window opens at once on submit, before any reply has been handled.
        assertTrue(activity.waitWindow.isShowing());
        ServerStandIn.waitFor(() -> activity.updatePopup != null && activity.updatePopup.isShowing());
        assertFalse(activity.waitWindow.isShowing());
        View popup = activity.updatePopup.getContentView();
        // RecyclerView creates its row views only during layout, so without measure and layout
        // row() would give null children.
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 480, 800);
        return popup;
    }

    static View row(View popup, int index) {
        return ((RecyclerView) popup.findViewById(R.id.resolutions_recycler_view)).getChildAt(index);
    }

    static RadioButton radio(View popup, int index) {
        return (RadioButton) row(popup, index).findViewById(R.id.radioButton);
    }

    String downloads() {
        return new OptionsDatabase(app).getOption("current_downloads");
    }

    /** Sends the link, then waits for the wait window to close, and gives the toast it left. */
    String toastAfter(String link) throws Exception {
        submit(link);
        // Waits on the wait window rather than the popup, because failed fetches close it with a
        // toast and open no popup.
        ServerStandIn.waitFor(() -> !activity.waitWindow.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fetchChooseAndDownload() throws Exception {
        View popup = fetch(ServerStandIn.post("720p", "/media/720.mp4", "360p", "/media/360.mp4"));
        assertEquals("Download Localhost Media", ((TextView) popup.findViewById(R.id.network_type)).getText().toString());
        assertEquals(2, ((RecyclerView) popup.findViewById(R.id.resolutions_recycler_view)).getChildCount());
        assertEquals("360p", ((TextView) row(popup, 1).findViewById(R.id.image_resolution_text)).getText().toString());

        // Choosing row 1 selects the 360p url, which the queued request's uri is then checked
        // against.
        row(popup, 1).performClick();
        popup.findViewById(R.id.download_button).performClick();

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
                (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/media/360.mp4"));
        assertTrue(request.getDestination().getPath().matches(".*/Download/ID\\.vidhost\\.example_\\d+\\.mp4"));
        assertEquals(app.getText(R.string.start_downloading_media), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.updatePopup.isShowing());
        // The counter starts at "0" in a fresh app and rises by one for one started download.
        assertEquals("1", downloads());
    }

    @Test
    public void singleResolutionIsShownChosen() throws Exception {
        View popup = fetch(ServerStandIn.post("GIF", "/media/cat.gif"));
        // With only one resolution, the row is already checked, so download works without a tap.
        assertTrue(radio(popup, 0).isChecked());
        popup.findViewById(R.id.download_button).performClick();
        assertEquals("1", downloads());
    }

    @Test
    public void tappingAnotherRowUnchecksTheFirst() throws Exception {
        View popup = fetch(ServerStandIn.post("720p", "/media/720.mp4", "360p", "/media/360.mp4"));
        row(popup, 0).performClick();
        // Tapping the radio button itself, not the row, must still uncheck the row chosen before.
        radio(popup, 1).performClick();
        assertFalse(radio(popup, 0).isChecked());
        assertTrue(radio(popup, 1).isChecked());
    }

    @Test
    public void downloadWithNoRowChosenOrCancelCountsNothing() throws Exception {
        View popup = fetch(ServerStandIn.post("720p", "/media/720.mp4", "360p", "/media/360.mp4"));
        // No row chosen: the adapter's url is still empty, so only the toast appears and nothing
        // is counted.
        popup.findViewById(R.id.download_button).performClick();
        assertEquals(app.getText(R.string.choose_resolution_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.updatePopup.isShowing());

        popup.findViewById(R.id.cancel).performClick();
        assertFalse(activity.updatePopup.isShowing());
        assertEquals("0", downloads());
    }

    @Test
    public void errorsOfTheFetch() throws Exception {
        // An empty link field is refused with a toast before any request is made.
        activity.findViewById(R.id.submit_text).performClick();
        assertEquals(app.getText(R.string.empty_url), ShadowToast.getTextOfLatestToast());

        // example.org is not in the allowed_websites that ServerStandIn.settings writes, unlike
        // localhost.
        assertEquals("Links of this website are not supported.", toastAfter("http://example.org/post/1"));

        // Routes https through the broken server, whose reply says status true but lists no media.
        ServerStandIn.proxy(ServerStandIn.broken.getLocalPort());
        assertEquals(app.getText(R.string.error_parsing), toastAfter("http://localhost/post/1"));

        // The next toast has the same text as the last one, so without this reset the assertion
        // could pass on the earlier toast.
        ShadowToast.reset();
        // Port 1 has no server behind it, so the connection itself fails and must give the same
        // toast.
        ServerStandIn.proxy(1);
        assertEquals(app.getText(R.string.error_parsing), toastAfter("http://localhost/post/2"));
    }

    @Test
    public void deniedStorageOpensMainActivityToAskAgain() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View popup = fetch(ServerStandIn.post("GIF", "/media/cat.gif"));
        popup.findViewById(R.id.download_button).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("permissionStorage", ask.getStringExtra("ExtraType"));
        // The new-task flag must be set on the intent that asks for storage again.
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void disabledDownloadManagerOpensItsSettings() throws Exception {
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        View popup = fetch(ServerStandIn.post("GIF", "/media/cat.gif"));
        popup.findViewById(R.id.download_button).performClick();
        assertEquals(app.getText(R.string.active_download_manager_chnace), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }

    @Test
    public void interstitialEveryFewDownloads() throws Exception {
        // Sets the counter equal to ad_per_download so that this fetch reaches the interstitial
        // branch.
        new OptionsDatabase(app).setOption("current_downloads", new OptionsDatabase(app).getOption("ad_per_download"));
        fetch(ServerStandIn.post("GIF", "/media/cat.gif"));
        // The fetch alone marks the overlay pending and changes the counter, with no download
        // clicked.
        assertTrue(activity.overlayPending);
        assertEquals("2", downloads());

        // The ad library class never loads here, so this subclass reports a loaded ad to reach the
        // show path.
        InterstitialAd loaded = new InterstitialAd(app, "YOUR_PLACEMENT_ID") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }
        };
        // Recreates the state while an ad is awaited: popup closed, wait window showing.
        activity.updatePopup.dismiss();
        activity.showWaitWindow();
        // onAdLoaded must reopen the popup, close the wait window and reset the counter to "0".
        new InterstitialAdCallback(new ResolutionResponseHandler(activity, new OptionsDatabase(app), null, null),
                activity.updatePopup.getContentView(), loaded).onAdLoaded(loaded);
        assertTrue(activity.updatePopup.isShowing());
        assertFalse(activity.waitWindow.isShowing());
        assertEquals("0", downloads());
    }

    @Test
    public void sharedLinkIsFilledAndFetched() throws Exception {
        String link = ServerStandIn.post("720p", "/media/720.mp4");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // Building the activity with an ACTION_SEND text intent must fill the field and fetch with
        // no submit tap.
        activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        ServerStandIn.waitFor(() -> activity.updatePopup != null && activity.updatePopup.isShowing());
        assertEquals(link, ((EditText) activity.findViewById(R.id.post_link)).getText().toString());
    }
}
