/*
 * A Robolectric test of a cold start from the launcher intent. It checks the main screen's views
 * and banner, the order of the two started services and the storage permission request. It then
 * reads the server program's logged lines to confirm that the update check went out, tunnelled
 * through the https proxy.
 */
package com.fast.vid.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void startServer() throws Exception {
        ServerStandIn.start();
    }

    @Test
    public void launcherOpensMainScreenStartsServicesChecksUpdatesAndAsksForStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Log lines from earlier tests are skipped by reading only from this index on.
        final int before = ServerStandIn.requests.size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(app.getText(R.string.app_name), ((TextView) activity.findViewById(R.id.app_name)).getText());
        assertTrue(((TextView) activity.findViewById(R.id.first_p)).getTypeface() != null);
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.fan_banner_container);
        // The banner container must hold the ad view as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(LinksHandlingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FetchOptionsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The update check sends version code 1, which the update tests' settings compare against.
        ServerStandIn.waitFor(() -> ServerStandIn.requests.subList(before, ServerStandIn.requests.size()).stream()
                .anyMatch(line -> line.endsWith("fetch.php?check_updates=true&app_version_code=1")));
        // The CONNECT line shows the request was tunnelled through the https proxy rather than
        // sent directly.
        assertTrue(ServerStandIn.requests.subList(before, ServerStandIn.requests.size()).contains("CONNECT vidhost.example:443 HTTP/1.1"));
    }
}
