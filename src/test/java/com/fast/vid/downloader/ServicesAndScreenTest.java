/*
 * Robolectric tests of the two services and of MainActivity's other screens. Robolectric only
 * records the services the activity starts, so runStartedServices builds and runs them as the
 * phone would. Once FetchOptionsService has stored the server's options, a copied link gives the
 * notification that reopens the activity. launchAndCheckUpdates counts the server's logged
 * requests and the latest popup before a launch, then reports the popup that the launch's update
 * check opened. The remaining tests cover the main screen's buttons and the overlay permission
 * round trip.
 */
package com.fast.vid.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndScreenTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Creates and starts the services that MainActivity started, as the phone does. */
    void runStartedServices() {
        // Taken in the order MainActivity starts them, as StartTest asserts: links service first,
        // then options service.
        Robolectric.buildService(LinksHandlingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(FetchOptionsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
    }

    Notification copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when no notification with id 4143 was posted, which is how the tests see that
        // no link was detected.
        return shadowOf(notifications).getNotification(4143);
    }

    @Test
    public void copiedLinkNotificationOpensAndFetchesIt() throws Exception {
        launch(new Intent());
        runStartedServices();
        // Copies are judged only after the fetched options reach the default shared preferences.
        ServerStandIn.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("allowed_websites"));
        // Clip text with no link posts no notification.
        assertNull(copy("nothing to download here"));

        String link = ServerStandIn.post("720p", "/media/720.mp4");
        // A link inside other text is still detected, and later the whole clip text fills the link
        // field.
        Notification notification = copy("look at " + link);
        assertEquals(app.getText(R.string.link_detected_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0", notification.getChannelId());
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Launching with the notification's intent fills the field and fetches without a submit
        // tap.
        final MainActivity activity = launch(open);
        ServerStandIn.waitFor(() -> activity.updatePopup != null && activity.updatePopup.isShowing());
        assertEquals("look at " + link, ((EditText) activity.findViewById(R.id.post_link)).getText().toString());
    }

    @Test
    public void optionsFromTheServerDecideWhichLinksAreDetected() throws Exception {
        launch(new Intent());
        String link = ServerStandIn.post("720p", "/media/720.mp4");
        Robolectric.buildService(LinksHandlingService.class).create().startCommand(0, 1);
        // Before the options are fetched, even an allowed link gives no notification.
        assertNull(copy(link));

        Robolectric.buildService(FetchOptionsService.class).create().startCommand(0, 1);
        ServerStandIn.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("allowed_websites"));
        assertEquals("facebook.com,localhost", PreferenceManager.getDefaultSharedPreferences(app).getString("allowed_websites", ""));
        // The notification's intent carries the copied link as the "link" extra.
        assertEquals(link, shadowOf(copy(link).contentIntent).getSavedIntent().getStringExtra("link"));
    }

    /** Launches MainActivity and gives the popup that its update check opened, or null. */
    PopupWindow launchAndCheckUpdates(MainActivity[] launched, boolean serverReached) throws Exception {
        // Request and popup counts taken before launch, so only what this launch caused is seen.
        final int before = ServerStandIn.requests.size();
        PopupWindow earlier = shadowOf(app).getLatestPopupWindow();
        launched[0] = launch(new Intent());
        // When no server is reachable, the condition holds at once and only the one-second popup
        // poll below runs.
        ServerStandIn.waitFor(() -> !serverReached || ServerStandIn.requests.size() > before);
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end
                && shadowOf(app).getLatestPopupWindow() == earlier; Thread.sleep(20)) {
            idleMainLooper();
        }
        PopupWindow latest = shadowOf(app).getLatestPopupWindow();
        // The same popup as before means this launch opened none.
        return latest == earlier ? null : latest;
    }

    @Test
    public void updateCheckOffersTheNewVersion() throws Exception {
        // Newest 2 and oldest 1 against version code 1: an update is offered but the current
        // version is still supported.
        ServerStandIn.settings(2, 1);
        MainActivity[] activity = new MainActivity[1];
        PopupWindow popup = launchAndCheckUpdates(activity, true);
        assertTrue(popup.isShowing());
        assertEquals("Version 2 is out", ((TextView) popup.getContentView().findViewById(R.id.update_text_popup)).getText().toString());

        popup.getContentView().findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fast.vid.downloader", store.getDataString());

        popup.getContentView().findViewById(R.id.close_popup).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup of an optional update keeps the activity open.
        assertFalse(activity[0].isFinishing());
    }

    @Test
    public void updateCheckBranches() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        // Oldest supported version 2 is above 1, so closing the popup finishes the activity.
        ServerStandIn.settings(3, 2);
        launchAndCheckUpdates(activity, true).getContentView().findViewById(R.id.close_popup).performClick();
        assertTrue(activity[0].isFinishing());

        ServerStandIn.settings(1, 1);
        // Already the newest version, so no popup appears.
        assertNull(launchAndCheckUpdates(activity, true));

        // No server on port 1: the check fails quietly, with no popup and no finish.
        ServerStandIn.proxy(1);
        assertNull(launchAndCheckUpdates(activity, false));
        assertFalse(activity[0].isFinishing());
    }

    @Test
    public void mainScreenActions() throws Exception {
        MainActivity activity = launch(new Intent());
        activity.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getText(R.string.share_app_text).toString(), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        activity.findViewById(R.id.rate_app).performClick();
        assertEquals(app.getString(R.string.app_url), shadowOf(app).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.contact_app).performClick();
        assertEquals("http://id.vidhost.example/contact.php", shadowOf(app).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.open_downloads).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());

        // From here, starting an activity that no installed activity resolves throws, so
        // open_downloads falls back to its toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.open_downloads).performClick();
        assertEquals(app.getText(R.string.downloads_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayPermissionIsAskedForAndConfirmed() throws Exception {
        // The permissionWindow extra makes the activity ask for the overlay permission with a
        // result.
        MainActivity activity = launch(new Intent().putExtra("ExtraType", "permissionWindow"));
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The result is handled only after overlays are allowed, so the confirming toast must
        // appear.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(app.getText(R.string.draw_allowed), ShadowToast.getTextOfLatestToast());
    }
}
