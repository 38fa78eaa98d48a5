/*
 * Reacts to a network change broadcast by bringing up the SIP library when the device is online
 * and the library is not ready yet. Each broadcast checks AppHelper's connectivity first, then
 * asks the shared MyLinphoneManager whether its service is ready, and calls initializeSipLibrary
 * only when it is not. Offline broadcasts are just logged, and a NullPointerException anywhere in
 * this path is caught and printed so the receiver does not crash.
 */
package com.apps.just4laughs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apps.just4laughs.linphone.MyLinphoneManager;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private String TAG = "NetworkChangeReceiver :: ";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        DebugLogManager.getInstance().logsForDebugging(TAG,"onReceive() NetworkChanged");
        try {
            if (AppHelper.getInstance().isInternetOn())
            {
                DebugLogManager.getInstance().logsForDebugging(TAG,"Online Connect Intenet ");
                if(!MyLinphoneManager.getInstance().isServiceReady())
                {
                    DebugLogManager.getInstance().logsForDebugging(TAG,"Linphone Service is ready");
                    // Uses the context stored in MyAppContext, not the context handed to
                    // onReceive.
                    MyLinphoneManager.getInstance().initializeSipLibrary(MyAppContext.getInstance());
                }else{
                    DebugLogManager.getInstance().logsForDebugging(TAG,"Linphone Service is already ready");
                }
            }else{
                DebugLogManager.getInstance().logsForDebugging(TAG,"Connectivity Failure !!! " );
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
