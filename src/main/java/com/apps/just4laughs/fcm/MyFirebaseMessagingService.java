/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into either a system
 * notification or an in-app notification. onMessageReceived makes sure the shared app context
 * exists, reads the body, title, alert_type and img_url keys, and routes "dist_recharge" alerts by
 * whether the app is in the background. Other alerts go straight to callTry, which picks the
 * screen to open and hands title, body and intent to AppHelper for display. handelPushMessage and
 * callTry read logManager, so they depend on onMessageReceived having set it on this instance
 * first.
 */
package com.apps.just4laughs.fcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.activities.SplashActivity;
import com.apps.just4laughs.models.Message;
import com.apps.just4laughs.models.NotificationModel;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.HandleNotifications;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService::";
    /**
     * Reassigned on every incoming message and read by callTry and handelPushMessage, which do not
     * set it themselves.
     */
    private DebugLogManager logManager;
    /**
     * Action string of the broadcast sent from handelPushMessage; only receivers registered for
     * this same action get it.
     */
    public static final String INTENT_FILTER = "INTENT_FILTER";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The shared context is set from the application context only when none is set yet, so the
        // helpers called below can find one. An instance that is already set is left as it is.
        if (MyAppContext.getInstance() == null) {
            MyAppContext.setInstance(TAG, getApplicationContext());
        }

        logManager = DebugLogManager.getInstance();

        logManager.logsForDebugging(TAG, "From: " + remoteMessage.getFrom());
        Map<String, String> params = remoteMessage.getData();
        // Only data payloads are routed; a message that carries only a notification part just has
        // its body logged further down.
        if (remoteMessage.getData().size() > 0) {
            logManager.logsForDebugging(TAG, "Message data payload: " + remoteMessage.getData());
            String type = null;
            if (params.get("type") != null) {
                type = params.get("type");
            }

            Map<String, String> data = remoteMessage.getData();
            // A key missing from the payload yields null, so the model may hold null fields.
            final String message = data.get("body");
            final String title = data.get("title");
            final String notification_type = data.get("alert_type");
            final String img_url = data.get("img_url");

            final NotificationModel notificationModel = new NotificationModel();
            notificationModel.setMessage(message);
            notificationModel.setTitle(title);
            notificationModel.setNotificationType(notification_type);
            notificationModel.setImageUrl(img_url);

            // The null check comes first, so a payload without alert_type falls to the else
            // branch. The match ignores case, so "DIST_RECHARGE" is handled the same. The discount
            // flag is set before either branch, so it is pending whether the alert is shown now or
            // later.
            if (notification_type != null && notification_type.equalsIgnoreCase("dist_recharge")) {
                AppHelper.getInstance().showDiscountDialog = true;
                // In the background, a system notification is posted through callTry. In the
                // foreground, the work is posted to the main looper because FCM calls
                // onMessageReceived on a background thread. The runnable shows the in-app
                // notification only if a HomeActivity instance exists; otherwise only the flag set
                // above remains.
                if (HandleNotifications.getInstance().appIsBackground) {
                    logManager.logsForDebugging(TAG, "dist_recharge  appisinbackground ");
                    callTry(remoteMessage);
                } else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (HomeActivity.getInstance() != null) {
                                HandleNotifications.getInstance().showNotification(notificationModel);
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            } else {
                callTry(remoteMessage);
            }
        }
        if (remoteMessage.getNotification() != null) {
            logManager.logsForDebugging(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /**
     * Fetches and decodes an image over HTTP on the calling thread, so it must not run on the
     * Android main thread. It returns null on any IOException, and also when BitmapFactory cannot
     * decode the data.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Routes a push by its alert_type. For "register", "buycredit" and "no action", a non-empty
     * body is stored as the pending call message. For "incent_app", the body is stored and
     * broadcast, or a notification opening the recharge screen is posted. Any other value,
     * including a missing one, posts a notification that opens HomeActivity.
     */
    private void handelPushMessage(RemoteMessage remoteMessage) {

        MyNotificationManager notificationUtils = new MyNotificationManager(getApplicationContext());

        if (remoteMessage == null || remoteMessage.getData() == null) {
            return;
        }
        String alerType = null;
        if (remoteMessage.getData().containsKey("alert_type")) {
            alerType = remoteMessage.getData().get("alert_type");
            logManager.logsForDebugging(TAG, "handelPushMessage()::" + alerType);
        }
        String pushmsgTitle = null;
        if (remoteMessage.getData().containsKey("title")) {
            pushmsgTitle = remoteMessage.getData().get("title");

        }

        String userMsg = null;
        if (remoteMessage.getData().containsKey("body")) {
            userMsg = remoteMessage.getData().get("body");
        }


        // contentEquals is case-sensitive, so for example "Register" skips this branch and ends in
        // the final HomeActivity fallback.
        if (alerType != null && (alerType.contentEquals("register") || alerType.contentEquals("buycredit") || alerType.contentEquals("no action"))) {
            if (userMsg != null && !userMsg.isEmpty()) {
                Message message = new Message();
                message.setUserMessage(userMsg);
                message.setUserAction(alerType);
                AppHelper.getInstance().setCallMessage(message);
            }
        } else if (alerType != null && alerType.contentEquals("incent_app")) {
            // When the shared context is not a CallingActivity, the message is stored in AppHelper
            // and an INTENT_FILTER broadcast is sent so registered receivers can react. In that
            // case no notification is posted.
            if (!(MyAppContext.getInstance() instanceof CallingActivity)) {
                logManager.logsForDebugging(TAG, "Data Payload not calling activity: " + alerType);
                Message message = new Message();
                message.setUserMessage(userMsg);
                // alerType is always "incent_app" inside this branch, so the stored action is
                // always "no action".
                if (alerType.contentEquals("incent_app")) {
                    message.setUserAction("no action");
                }
                AppHelper.getInstance().setCallMessage(message);
                Intent intent = new Intent(INTENT_FILTER);
                sendBroadcast(intent);
            } else {
                Intent intent = null;
                if (alerType.equalsIgnoreCase("incent_app")) {
                    intent = new Intent(getApplicationContext(), RechargeActivity.class);
                    logManager.logsForDebugging(TAG, "Data Payload open credit screen: " + alerType);
                } else {
                    logManager.logsForDebugging(TAG, "Data Payload open home screen: " + alerType);
                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                }
                intent.putExtra("alert_type", alerType);
                // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                // together with SINGLE_TOP brings an existing instance of the screen to the front
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationUtils.showNotification(MyAppContext.getInstance(), pushmsgTitle, userMsg, intent);
            }
        } else {
            // This branch also catches a null alert_type; in that case the "alert_type" extra is
            // put as null.
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("alert_type", alerType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationUtils.showNotification(MyAppContext.getInstance(), pushmsgTitle, userMsg, intent);
        }

    }

    /**
     * Starts with an intent to SplashActivity carrying the alert type as the "action" extra.
     * "dist_recharge" (matched ignoring case) swaps it for a RechargeActivity intent that has no
     * extra. Any exception, such as a null message, is caught and printed, so a bad payload does
     * not crash the service.
     */
    public void callTry(RemoteMessage remoteMessage) {
        try {
            logManager.logsForDebugging(TAG, "Message ---  ");

            Map<String, String> data = remoteMessage.getData();
            final String message = data.get("body");
            final String title = data.get("title");
            final String notification_type = data.get("alert_type");
            final String img_url = data.get("img_url");

            final JSONObject object = new JSONObject(remoteMessage.getData());
            Intent settingsIntent = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);
            settingsIntent.putExtra("action", notification_type);

            // A null or empty alert type keeps the splash intent.
            if (notification_type == null || notification_type.isEmpty()) {
            } else if (notification_type.equalsIgnoreCase("dist_recharge")) {
                settingsIntent = new Intent(MyFirebaseMessagingService.this, RechargeActivity.class);
            }
            AppHelper.getInstance().showNotification(MyFirebaseMessagingService.this, title, message, settingsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
