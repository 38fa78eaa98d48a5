package com.apps.just4laughs.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.utils.DebugLogManager;

/**
 * Foreground service kept running by CallingActivity for the length of a call. It shows the
 * ongoing in-call notification, which brings the calling screen back when tapped, and removes it
 * when stopped.
 */
public class ForgroundNotificationService extends Service {

    /**
     * The same id CallingActivity and KillNotificationService use for the in-call notification.
     */
    public static final int NOTIFICATION_ID = 2;
    public static final String CHANNEL_ID = "incall_channel";
    private String TAG = "ForgroundNotificationService::";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = intent != null ? intent.getStringExtra("inputExtra") : null;
        DebugLogManager.getInstance().logsForDebugging(TAG, "onStartCommand::" + input);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.incall_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        Intent notificationIntent = new Intent(this, CallingActivity.class);
        // Brings the running calling screen to the front instead of starting a new call screen.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.incall_notif_active))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
