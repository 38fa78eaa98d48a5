/*
 * Marks the cached contact list as stale: every change notification, including ones this app
 * causes itself, sets the shared-prefs refresh flag that ContactManager.readContacts clears after
 * a read.
 */
package com.apps.just4laughs.helper;

import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.MyAppContext;

public class ContactObserver extends ContentObserver {
    public ContactObserver() {
        // With a null Handler, onChange runs on whichever thread delivers the notification instead
        // of being posted to a looper.
        super(null);

    }

    private static final String TAG = "ContactObserver::";

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.e(TAG, "onChange : ");
        if (MyAppContext.getInstance() != null && ContactManager.getInstance() != null) {
            Log.e(TAG, "setting refresh needed = true");
            AppSharedPrefs.getInstance().setIsContactRefreshRequired(true);
        }
    }

}
