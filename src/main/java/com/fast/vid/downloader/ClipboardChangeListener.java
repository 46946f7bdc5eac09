/*
 * Watches the primary clipboard. When the copied text contains one of the domains in the
 * comma-separated "allowed_websites" preference, it posts a high-importance notification whose tap
 * opens MainActivity. LinksHandlingService creates and registers the listener, and
 * OptionsResponseListener overwrites the preference from the server. The domain list checked here
 * is therefore whatever was last saved there, or the built-in default. The notification carries
 * the copied text under "link" together with the "NotiLink" flag, which MainActivity.onCreate
 * reads to fill the URL field and start fetching at once.
 */
package com.fast.vid.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Called by the system on every primary clip change; the service reference is used only to reach
 * its application context.
 */
class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    private final LinksHandlingService service;
    private final ClipboardManager clipboardManager;

    ClipboardChangeListener(LinksHandlingService linksHandlingService, ClipboardManager clipboardManager) {
        this.service = linksHandlingService;
        this.clipboardManager = clipboardManager;
    }

    public void onPrimaryClipChanged() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            // Only the first item of a clip is inspected, and further items are ignored.
            if (clipData.getItemCount() > 0) {
                //get item
                ClipData.Item item = clipData.getItemAt(0);
                //get text related to item
                CharSequence sequence = item.coerceToText(service.getApplicationContext());

                if (sequence != null) {
                    String linkString = sequence.toString();
                    Boolean isAllow = false;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
                    // This default list applies until the options fetch has stored a value; a
                    // saved value of "a.com,b.com" splits into the two entries "a.com" and
                    // "b.com".
                    String allowed_websites = sharedPref.getString("allowed_websites", "facebook.com,twitter.com,instagram.com");
                    String items[] = allowed_websites.split(",");
                    List<String> websites = new ArrayList<String>(Arrays.asList(items));
                    // The match is a plain substring test anywhere in the text, so "see a.com/x"
                    // matches "a.com". The loop keeps going after a hit, but the outcome is the
                    // same.
                    for (int index = 0; index < websites.size(); index++) {
                        if (linkString.contains(websites.get(index))) {
                            isAllow = true;
                        }
                    }

                    if (isAllow) {
                        try {
                            // notification on detected link
                            String CHANNEL_ID = "0";
                            NotificationManager notificationManager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationCompat.Builder mBuilder = null;
                            // Notification channels exist only from API 26. Creating a channel
                            // again with an existing id updates that channel and does not add a
                            // second one, so running this on every match keeps a single channel.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "IVD Service", importance);
                                notificationChannel.setDescription("IVD detect social link");
                                notificationChannel.setImportance(importance);
                                notificationChannel.setName("IVD Service");
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.BLUE);
                                notificationManager.createNotificationChannel(notificationChannel);
                                mBuilder = new NotificationCompat.Builder(service.getApplicationContext());
                            } else {
                                // Below API 26 the v7 builder is used and no channel is involved.
                                mBuilder = new android.support.v7.app.NotificationCompat.Builder(service.getApplicationContext());
                            }
                            mBuilder.setSmallIcon(R.drawable.downloads_reciever)
                                    .setContentTitle(service.getApplicationContext().getText(R.string.link_detected_title)).setContentText(service.getApplicationContext().getText(R.string.link_detected_content));
                            mBuilder.setAutoCancel(true);
                            Intent resultIntent = new Intent(service.getApplicationContext(), MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("link", linkString);
                            bundle.putBoolean("NotiLink", true);
                            resultIntent.putExtras(bundle);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(service.getApplicationContext());

                            // addParentStack puts MainActivity's declared parent activities under
                            // it, so Back from the opened screen follows that hierarchy.
                            stackBuilder.addParentStack(MainActivity.class);
                            stackBuilder.addNextIntent(resultIntent);
                            // With request code 0 and FLAG_UPDATE_CURRENT, every notification
                            // shares one PendingIntent whose extras are replaced by the newest
                            // link, so tapping it always delivers the most recent copied text.
                            PendingIntent resultPendingIntent =

                                    stackBuilder.getPendingIntent(
                                            0,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    );
                            mBuilder.setContentIntent(resultPendingIntent);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
                            Notification notification = mBuilder.build();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // the support library's builder takes no channel id, so the notification is put on the channel made above
                                notification = Notification.Builder.recoverBuilder(service.getApplicationContext(), notification).setChannelId(CHANNEL_ID).build();
                            }
                            // Because the id is fixed, each new match replaces the previous
                            // notification and they do not stack.
                            mNotificationManager.notify(4143, notification);
                        } catch (Exception err) {
                            // Any failure while building or posting the notification is printed
                            // and swallowed, so the listener keeps running for later clips.
                            err.printStackTrace();
                        }
                    }


                }
            }
        }
    }
}
