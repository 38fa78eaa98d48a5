/*
 * Keeps one static Context for the whole app: getInstance returns whatever setInstance stored
 * last, or null before the first call, and the tag argument is ignored.
 */
package com.apps.just4laughs.utils;

import android.content.Context;

public class MyAppContext {

    private static MyAppContext myInstance = null;
    private static Context mContext;

    private MyAppContext() {
    }

    public static Context getInstance() {
        if (myInstance == null) {
            myInstance = new MyAppContext();

        }
        return mContext;
    }

    public static void setInstance(String TAG,Context context) {
        if (myInstance == null) {
            myInstance = new MyAppContext();
        }
        mContext = context;
    }
}
