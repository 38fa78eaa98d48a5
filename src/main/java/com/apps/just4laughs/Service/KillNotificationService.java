package com.apps.just4laughs.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.apps.just4laughs.utils.DebugLogManager;

/**
 * Bound and then started by CallingActivity. When the user removes the app's task, it stops the
 * in-call foreground service and clears the in-call notification, so none is left behind.
 */
public class KillNotificationService extends Service {

    private String TAG = "KillNotificationService::";
    private final IBinder mBinder = new KillBinder(this);

    public static class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DebugLogManager.getInstance().logsForDebugging(TAG, "onTaskRemoved");
        clearCallNotification();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void clearCallNotification() {
        stopService(new Intent(this, ForgroundNotificationService.class));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(ForgroundNotificationService.NOTIFICATION_ID);
    }
}
