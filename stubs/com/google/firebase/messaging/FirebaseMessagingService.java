// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's service can't be
// reached here). A push is delivered by starting the service with an Intent: the extra "from" is
// the sender, "notification_body" the notification body, every other string extra is data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    // As with FCM, onMessageReceived runs on a worker thread, not the main thread.
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("notification_body")) {
                data.put(key, (String) value);
            }
        }
        final RemoteMessage message = new RemoteMessage(extras.getString("from"), data, extras.getString("notification_body"));
        new Thread(() -> {
            onMessageReceived(message);
            stopSelf(startId);
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
