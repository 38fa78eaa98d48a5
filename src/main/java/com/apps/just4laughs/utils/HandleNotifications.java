/*
 * Shows an incoming notification either as a system tray notification or as an in-app Flashbar
 * banner, chosen by the shared appIsBackground flag that the Application class updates on process
 * lifecycle changes. showNotification feeds one router. The tray path creates a channel on Android
 * O and later, builds a notification whose tap opens HandleNotificationActivity through
 * getLaunchIntent, and posts it under the model's channel id. The banner path needs the stored
 * context to be an activity, runs on its UI thread, replaces any banner still showing, and on tap
 * opens the recharge screen unless that screen is current. The single instance and its flashbar
 * field are shared by the banner and subscription alert paths.
 */
package com.apps.just4laughs.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.andrognito.flashbar.Flashbar;
import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HandleNotificationActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.models.NotificationModel;

public class HandleNotifications {

    /**
     * Created on the first getInstance call; that call runs the constructor, which needs
     * MyAppContext already set.
     */
    private static HandleNotifications instance = null ;


    public static HandleNotifications getInstance() {
        if (instance == null) {
            instance = new HandleNotifications();

        }
        return instance;
    }

    /**
     * Starts true, so notifications go to the tray until CheckAppStatus reports the app in the
     * foreground; it is public and written directly from there.
     */
    public boolean appIsBackground = true ;

    private NotificationManager notificationManager ;
    private Notification.Builder builder;
    private String TAG = "HandleNotifications::" ;

    private DebugLogManager logManager ;
    private final int NOTIFICATION_ID = 237;
    Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
    Bitmap bitmap;

    private HandleNotifications()
    {
        // Decodes the launcher icon from the stored context's resources once, when the single
        // instance is built.
        bitmap = BitmapFactory.decodeResource(MyAppContext.getInstance().getResources(), R.mipmap.ic_launcher);
        logManager = DebugLogManager.getInstance();
    }

    public void showNotification(final NotificationModel notificationModel)
    {
        loadNotificationImage(notificationModel) ;
    }

    /**
     * Despite its name it loads no image: it only picks the display path from appIsBackground,
     * where background means the tray and foreground the in-app banner.
     */
    private void loadNotificationImage(NotificationModel notificationModel)
    {
        logManager.logsForDebugging(TAG,"loadNotificationImage()" + notificationModel) ;

        logManager.logsForDebugging(TAG,"loadNotificationImage() onResourceReady" ) ;

        if (appIsBackground) {
            logManager.logsForDebugging(TAG,"loadNotificationImage() appIsBackground"+appIsBackground) ;

            showAppNotification(notificationModel);
        }
        else
        {
            logManager.logsForDebugging(TAG,"loadNotificationImage() appIsBackground"+appIsBackground) ;
            showInAppNotifications(notificationModel);
        }
    }

    /**
     * The last banner built here; showInAppNotifications dismisses it before showing a new one,
     * and showSubscriptionAlert overwrites it.
     */
    private Flashbar flashbar ;

    private void showInAppNotifications(final NotificationModel notificationModel) {
        logManager.logsForDebugging(TAG,"showInAppNotifications()");
        // Banners need an activity window; if the stored context is not an AppCompatActivity the
        // message is only logged and nothing is shown.
        if(MyAppContext.getInstance() instanceof  AppCompatActivity) {
            final Activity activity = (Activity) MyAppContext.getInstance();
            // Flashbar adds views to the activity, which must happen on its UI thread, so this
            // works whichever thread called showNotification.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps at most one banner from this path on screen: a newer message replaces
                    // one still showing.
                    if (flashbar != null && flashbar.isShowing()) {
                        flashbar.dismiss();
                        flashbar = null;
                    }
                    // Shows for 5000 ms at the top of the screen, can be swiped away and reacts to
                    // taps on the bar.
                    flashbar = new Flashbar.Builder(activity)
                            .gravity(Flashbar.Gravity.TOP)
                            .duration(5000)
                            .title(notificationModel.getTitle())
                            .message(notificationModel.getMessage())
                            .backgroundColorRes(R.color.white)
                            .messageColorRes(R.color.colorPrimaryDark)
                            .titleColorRes(R.color.colorBlack)
                            .titleSizeInSp(15)
                            .titleTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                            .listenBarTaps(new Flashbar.OnTapListener() {
                                @Override
                                public void onTap(Flashbar flashbar) {
                                    // The tap runs the action first and then dismisses the bar
                                    // handed to the listener.
                                    handleInAppNotificationAction();
                                    flashbar.dismiss();
                                }
                            })
                            .iconColorFilterRes(R.color.colorPrimary)
                            .enableSwipeToDismiss()
                            .build();
                    flashbar.show();
                }
            });
        }
        else{
            logManager.logsForDebugging(TAG,"showInAppNotifications() + Context Not as Activity Show Notification Builder");
        }
    }

    /**
     * Decides where a banner tap leads: inside RechargeActivity it only logs, and from any other
     * screen it starts RechargeActivity from the stored context.
     */
    private void handleInAppNotificationAction() {
        logManager.logsForDebugging(TAG,"handleInAppNotificationAction ");
        if(MyAppContext.getInstance() instanceof RechargeActivity)
        {
            logManager.logsForDebugging(TAG,"RechargeActivity -: reload chats");
        }
        else if (MyAppContext.getInstance() instanceof HomeActivity)
        {
            Intent intent = new Intent(MyAppContext.getInstance(), RechargeActivity.class);
            MyAppContext.getInstance().startActivity(intent);
            logManager.logsForDebugging(TAG,"RechargeActivity Open -: open Recharge activity ");
        }
        else
        {
            logManager.logsForDebugging(TAG,"OtherActivity Open -: open RechargeActivity ");
            Intent intent = new Intent(MyAppContext.getInstance(), RechargeActivity.class);
            MyAppContext.getInstance().startActivity(intent);
        }
    }

    private void showAppNotification(NotificationModel notificationModel) {
        logManager.logsForDebugging(TAG,"showAppNotification");

            NotificationManager notificationManager = (NotificationManager) MyAppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android O on; creating one whose id already exists keeps that
            // channel's importance and only updates its name, so with id 5 every call reuses
            // "channel-5", named after the latest title.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("channel-" + notificationModel.getChannelId(),
                        notificationModel.getTitle(),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Must use the same "channel-" plus id string as the channel above, because on Android
            // O and later a notification posted to a channel that does not exist is not shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyAppContext.getInstance(), "channel-" + notificationModel.getChannelId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(notificationModel.getTitle())
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setContentText(notificationModel.getMessage());
            // A tap opens HandleNotificationActivity with the notification type as the senderType
            // extra; see getLaunchIntent.
            builder.setContentIntent(getLaunchIntent(MyAppContext.getInstance(),notificationModel.getNotificationType()));
            Notification notification = builder.build();
            // FLAG_INSISTENT repeats the sound until the notification is cancelled or the shade is
            // opened; setAutoCancel above cancels it when tapped.
            notification.flags |= Notification.FLAG_INSISTENT;
            // The channel id doubles as the notification id, so a later notification with the same
            // id replaces this one instead of stacking.
            notificationManager.notify(notificationModel.getChannelId(), notification);

        DebugLogManager.getInstance().logsForDebugging(TAG," channel id " + notificationModel.getChannelId());

    }

    /**
     * Builds the pending intent that opens HandleNotificationActivity when a notification is clicked.
     *
     * @param context    Current context
     * @param senderType passed to the opened activity as the "senderType" extra
     * @return the pending intent to perform click action
     */

    public PendingIntent getLaunchIntent(Context context, String senderType) {
        Intent intent = new Intent(context, HandleNotificationActivity.class);
        intent.putExtra("senderType", senderType);
        // The request code follows senderType, so each sender type keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT only refreshes the one of the same type.
        return PendingIntent.getActivity(context, senderType == null ? 0 : senderType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public void clearAllNotifications()
    {
    }

    /**
     * Needs the stored context to be an Activity at call time, since the cast is unchecked, and it
     * builds views directly, so call it on the UI thread; it overwrites the flashbar field without
     * dismissing a banner already shown.
     */
    public void showSubscriptionAlert(String message) {
        flashbar = new Flashbar.Builder((Activity) MyAppContext.getInstance())
                .gravity(Flashbar.Gravity.TOP)
                .duration(5000)
                .title(MyAppContext.getInstance().getResources().getString(R.string.app_name))
                .message(message)
                .backgroundColorRes(R.color.white)
                .messageColorRes(R.color.colorDarkGray)
                .titleColorRes(R.color.colorPrimaryDark)
                .titleSizeInSp(15)
                .titleTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                .listenBarTaps(new Flashbar.OnTapListener() {
                    @Override
                    public void onTap(Flashbar flashbar) {
                        // A tap only closes the alert; no screen is opened.
                        flashbar.dismiss();
                    }
                })
                .iconColorFilterRes(R.color.colorPrimary)
                .enableSwipeToDismiss()
                .build();
        flashbar.show();
    }
}
