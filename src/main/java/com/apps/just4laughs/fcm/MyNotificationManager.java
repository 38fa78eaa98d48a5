/*
 * Builds and posts the app's system notifications. showNotification makes sure a high-importance
 * channel exists on Android O and later. It then builds an auto-cancelling, insistent notification
 * whose tap launches the given intent through a task stack, and posts it under the fixed id 1.
 * dismissNotification cancels through the manager fetched in the constructor.
 */
package com.apps.just4laughs.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.DebugLogManager;

public class MyNotificationManager {

    public static final int ID_SMALL_NOTIFICATION = 235;
    private Context mCtx;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public String LOG_TAG = "MyNotificationManager:::";

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
        notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Uses the context passed in, not the field, for the service, builder and task stack. Creating
     * a channel that already exists is a no-op, so calling this repeatedly is harmless.
     */
    public void showNotification(Context mCtx, String title, String message, Intent intent) {
        NotificationManager systemService = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "channel-01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            systemService.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mCtx, channelId)
                .setSmallIcon(R.mipmap.ic_launcher) // notification icon
                .setContentTitle(title) // title for notification
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true) // clear notification after click
                .setContentText(message);

        PendingIntent pendingIntent = null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras are overwritten by the latest intent.
        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
        // notification shade is opened.
        notification.flags |= Notification.FLAG_INSISTENT;
        // The fixed id 1 makes each new notification replace the previous one instead of adding
        // another.
        systemService.notify(1, notification);

    }


    private NotificationManager notificationManager;


    /**
     * cancelAll removes every notification this app has posted, not only the ones posted by this
     * class. It does nothing if no system manager was obtained.
     */
    public void dismissNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
            DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "dismissNotification()::done");
        }
    }


}
