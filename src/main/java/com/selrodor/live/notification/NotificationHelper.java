/*
 * Posts a user notification that opens a given activity intent when tapped, and on Android O and
 * later first registers the channel it is posted to. showNotification asks createChannel for the
 * channel id, wraps the intent in an immutable PendingIntent and issues the notification under a
 * fixed id read from resources, so a new call replaces the notification still shown instead of
 * adding another.
 */
package com.selrodor.live.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.IntegerIds;
import com.selrodor.live.StringIds;

/** Helper class for working with notifications */
public class NotificationHelper {

    /**
     * On devices before O createChannel returns null, and the compat builder ignores the channel
     * id there because channels do not exist before that release.
     */
    public static void showNotification(Context context, String title, String body, Intent result) {
        String channelId = createChannel(context);
        // Request code 0 with FLAG_UPDATE_CURRENT makes intents that differ only in extras share
        // one PendingIntent, whose extras are replaced by the newest ones; FLAG_IMMUTABLE keeps
        // the receiver from changing it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int notificationId = context.getResources().getInteger(IntegerIds.cue_notification_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(DrawableIds.cue_notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);
        // Easy way to issue the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(notificationId, builder.build());
    }

    public static String createChannel(Context context) {
        // Notification channels exist only from API 26, so older devices get null and no channel
        // is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        String channelId = context.getString(StringIds.cue_notifications_channel_id);
        String channelName = context.getString(StringIds.cue_notifications_channel_name);
        String channelDescription = context.getString(StringIds.cue_notifications_channel_description);
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);
        channel.enableVibration(true);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Running this before every notification causes no harm: recreating an existing channel id
        // only updates its name and description, and the user's importance and vibration settings
        // stay as they are.
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

}
