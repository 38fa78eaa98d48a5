/*
 * Handles notification taps, reading the intent extras and routing chat-type notifications based
 * on which activity is current. If RechargeActivity is on screen it just closes. If a HomeActivity
 * exists it opens RechargeActivity; otherwise it starts SplashActivity so the normal launch runs
 * first. Both launched intents carry isFromNotification=true. An intent with no extras is only
 * logged, and this activity stays open.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

public class HandleNotificationActivity extends AppCompatActivity {
    private String TAG = "NotificationActivity";
    DebugLogManager logManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_notification);
        logManager = DebugLogManager.getInstance();
        logManager.logsForDebugging(TAG,"initialize Activity");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            notificationClickAction(bundle);
        }
        else
        {
            // No extras: the action and data URI are logged and nothing else happens.
            final Intent intent = getIntent();
            String appLinkAction = intent.getAction();
            Uri appLinkData = intent.getData();
            logManager.logsForError(TAG, "paese Url - "+ appLinkData + "   - appLinkAction -    " + appLinkAction);
        }
    }

    private void notificationClickAction(Bundle bundle)
    {

        final String notificationType = bundle.getString("senderType","");
        logManager.logsForDebugging(TAG," notificationType = "+notificationType);
        // A missing senderType reads as "", so only types containing "chat" are routed. Any other
        // type just finishes this activity.
        if(notificationType.contains("chat"))
        {
            // The jabberId is read only for logging; it is not passed to the started activity.
            final String jabberId = bundle.getString("jabberId","");
            logManager.logsForDebugging(TAG,"notificationType "+  notificationType + " jabberId " + jabberId);

            // Already on the recharge screen, so no new screen is started.
            if(MyAppContext.getInstance() instanceof RechargeActivity)
            {
                finish();
            }
            else if(MyAppContext.getInstance() instanceof HomeActivity)
            {
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("isFromNotification", true);
                startActivity(intent);
                finish();
            }
            else if(HomeActivity.getInstance()!=null)
            {
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("isFromNotification", true);
                startActivity(intent);
                finish();
            }
            else
            {
                // No HomeActivity instance exists, so the app goes through SplashActivity before
                // anything else.
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("isFromNotification", true);
                startActivity(intent);
                finish();

            }
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
