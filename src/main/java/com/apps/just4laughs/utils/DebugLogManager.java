/*
 * Wraps android.util.Log behind a lazily created singleton: debug messages go to Log.d, while both
 * error and release messages go to Log.e with the caller's tag.
 */
package com.apps.just4laughs.utils;

import android.util.Log;

public class DebugLogManager {

    private static DebugLogManager instance = null ;


    public static DebugLogManager getInstance() {
        if (instance == null) {
            instance = new DebugLogManager();

        }
        return instance;
    }

    public void logsForDebugging(String TAG, String msg)
    {
        Log.d(TAG,msg);
    }

    public void logsForError(String TAG, String msg)
    {
        Log.e(TAG,msg);
    }

    public void logsForRelease(String TAG, String msg)
    {
        Log.e(TAG,msg);
    }
}
