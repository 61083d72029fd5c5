/*
 * Turns incoming push messages into high-priority notifications that open MainActivity, and stores
 * refreshed push tokens in the session. onMessageReceived picks the message "type" and hands the
 * message to sendNotification. sendNotification reads the title and body from the data payload or
 * the notification payload, converts the HTML body to plain text, and posts the result. Each
 * notification uses id 0, so a new one replaces the one already shown.
 */
package com.ixrano.mStoHRM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.objects.MySession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";
    public MySession mySession;

    /**
     * The tap intent carries the message type as the "type" extra and clears activities above an
     * existing MainActivity. Request code 0 with FLAG_ONE_SHOT means the pending intent can be
     * sent only once.
     */
    private void sendNotification(RemoteMessage remoteMessage, String type) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Data keys win. The notification payload's title and body are used only when the data map
        // has no "body", and in that case the data title is replaced as well.
        String body = remoteMessage.getData().get("body");
        String title = remoteMessage.getData().get("title");
        if (body == null && remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }

        String html;
        // From Android N on, the flags turn div, heading, list, list item and paragraph boundaries
        // into single line breaks. Converting the parsed result to a String keeps only its text
        // and drops any styling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = String.valueOf(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
            ));
        } else {
            html = String.valueOf(Html.fromHtml(body));
        }

        // These attributes are used only for the channel sound on Oreo and above.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_logo_ascent)
                        .setContentTitle(title)
                        .setContentText(html)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(html))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setChannelId(channelId)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its sound or importance,
            // because the system keeps the channel's existing settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(defaultSoundUri, attributes);
            notificationManager.createNotificationChannel(channel);
        }

        // Reusing id 0 replaces any notification this service has already posted instead of
        // stacking a new one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both payloads are logged at error level for every message.
        Log.e("remoteNotification", String.valueOf(remoteMessage.getNotification()));
        Log.e("remoteData", String.valueOf(remoteMessage.getData()));

        String type = "";

        // A non-empty data map always posts a notification, and its type is null when the map has
        // no "type" key. A notification-only message posts one with an empty type. A message with
        // neither payload is ignored.
        if (remoteMessage.getData().size() > 0) {
            type = remoteMessage.getData().get("type");
            sendNotification(remoteMessage, type);
        } else if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage, type);
        }
    }

    @Override
    public void onNewToken(String fcmToken) {
        // Each refreshed token is logged and written through a new MySession built on the
        // application context.
        Log.e(TAG, "Refreshed token: " + fcmToken);
        mySession = new MySession(getApplicationContext());
        mySession.setFcmToken(fcmToken);
    }
}
