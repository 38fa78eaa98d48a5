/*
 * Acts as the app's Application object: on start it stores itself as the shared context,
 * subscribes to process-wide lifecycle events, flushes cached analytics logs and starts both
 * analytics trackers. When the whole app moves to the background or foreground, it tells both
 * trackers and flips HandleNotifications.appIsBackground, which decides whether notifications go
 * to the system tray or appear as an in-app banner. On foreground it also starts the SIP library
 * when the current stored context is the home or contact screen and the service is not ready.
 */
package com.apps.just4laughs.utils;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.apps.just4laughs.activities.ContactActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.linphone.MyLinphoneManager;

public class CheckAppStatus extends Application implements LifecycleObserver {
    private String TAG = "CheckAppStatus::" ;
    AppEventAnalytics appEventAnalytics  ;
    TPartyAnalytics tPartyAnalytics ;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything reads MyAppContext, such as the HandleNotifications
        // constructor, which loads resources through it.
        MyAppContext.setInstance("CheckAppStatus",this);


        //Register Current App Process Life Cycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appEventAnalytics = appEventAnalytics.getInstance();
        tPartyAnalytics = tPartyAnalytics.getInstance();
        appEventAnalytics.sendAllCacheLogs();
        appEventAnalytics.start();
        tPartyAnalytics.start();
    }

    /**
     * ProcessLifecycleOwner reports ON_STOP for the app as a whole after its last visible activity
     * stops, not on each screen change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        //App in background
        tPartyAnalytics.enterBackground();
        appEventAnalytics.enterBackground();
        HandleNotifications.getInstance().appIsBackground = true ;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        //App in foreground

            tPartyAnalytics.enterForeground();
            appEventAnalytics.enterForeground();
        HandleNotifications.getInstance().appIsBackground = false ;

        // MyAppContext holds whichever context was set last, so this checks the current screen; on
        // any other screen the SIP library is left alone.
        if(MyAppContext.getInstance() instanceof HomeActivity || MyAppContext.getInstance() instanceof ContactActivity)
        {
            if(!MyLinphoneManager.getInstance().isServiceReady())
            {
                DebugLogManager.getInstance().logsForDebugging(TAG,"Linphone Service is ready");
                MyLinphoneManager.getInstance().initializeSipLibrary(MyAppContext.getInstance());
            }else{
                DebugLogManager.getInstance().logsForDebugging(TAG,"Linphone Service is already ready");
            }
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
