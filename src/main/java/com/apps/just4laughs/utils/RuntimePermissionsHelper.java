/*
 * Checks and requests runtime permissions one at a time for an Activity the caller passes in,
 * through a single shared instance. The caller gives a request code that also serves as an index
 * into STR_ARRAY_ALL_NEEDED_PERMISSIONS. If that permission is missing, the helper records it,
 * asks the system with the same code and returns false, and the answer is then delivered to that
 * Activity's onRequestPermissionsResult. If the permission is already held it logs this and
 * returns true.
 */
package com.apps.just4laughs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionsHelper extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Built on the first getInstance call by the private constructor, so all callers share one
     * mListPermissionsRemaining.
     */
    private static RuntimePermissionsHelper mInstance = null;

    private String TAG = "RuntimePermissionsHelper:";



    public static String mPermissionKeys[] = {"readContact", "recordAudio", "vibrate", "bluetooth",
            "wakeLock", "readPhoneState", "disableKeyguard",
            "readexternalstorage", "writeexternalstorage", "writecontacts",
            "callphone", "recordCallAudio"};

    // Array list containing strings of all the un-granted runtime permissions...

    List<String> mListPermissionsRemaining = new ArrayList<String>();

    // creating a singleton class...

    public static RuntimePermissionsHelper getInstance() {

        if (mInstance == null) {
            mInstance = new RuntimePermissionsHelper();
        }
        return mInstance;
    }

    // private constructor of the singleton...

    private RuntimePermissionsHelper() {

    }

    /**
     * Larger than the array length, so it works only as a request code, never as an index for
     * verifySingleRuntimePermission.
     */
    public final static int MY_PERMISSIONS_REQUEST_FOR_MULTIPLE = 1000;
    /**
     * These values are passed to verifySingleRuntimePermission and used as array indexes, e.g.
     * READ_PHONE_STATE 3 picks element 3; several constants share one value, so a request code
     * alone cannot tell them apart.
     */
    public final static int MY_PERMISSIONS_REQUEST_FOR_READ_CONTACT = 0;
    public final static int MY_PERMISSIONS_REQUEST_FOR_READ_MIC = 1;
    public final static int MY_PERMISSIONS_REQUEST_FOR_RECORD_AUDIO = 1;
    public final static int MY_PERMISSIONS_REQUEST_FOR_VIBRATE = 2;
    public final static int MY_PERMISSIONS_REQUEST_FOR_BLUETOOTH = 3;
    public final static int MY_PERMISSIONS_REQUEST_FOR_WAKE_LOCK = 2;
    public final static int MY_PERMISSIONS_REQUEST_FOR_READ_PHONE_STATE = 3;
    public final static int MY_PERMISSIONS_REQUEST_FOR_DISABLE_KEY_GAURD = 4;
    public final static int MY_PERMISSIONS_REQUEST_FOR_READ_EXTERNAL_STORAGE = 5;
    public final static int MY_PERMISSIONS_REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 6;
    public final static int MY_PERMISSIONS_REQUEST_FOR_WRITE_CONTACT = 7;
    public final static int MY_PERMISSIONS_REQUEST_FOR_CALL_PHONE = 8;

    /**
     * Shared static array that holds only the permission from the most recent request.
     */
    public static String[] mArraySinglePermission;

    /**
     * Order matters: verifySingleRuntimePermission looks permissions up by position, so inserting
     * an entry shifts the element that every request-code constant picks.
     */
    public static String[] STR_ARRAY_ALL_NEEDED_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE};

    public static String[] STR_ARRAY_CONTACTS_NEEDED_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * Returns true when the permission is already granted and false when a request has just
     * started, so false means pending, not denied; an index outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Boolean verifySingleRuntimePermission(Activity mContext, final int permissionRequestNumber) {

        // Request the permission if it is not granted yet...

        if (ActivityCompat.checkSelfPermission(mContext, STR_ARRAY_ALL_NEEDED_PERMISSIONS[permissionRequestNumber]) != PackageManager.PERMISSION_GRANTED) {
            // Nothing here removes entries, so calling again while the permission is still missing
            // adds it a second time.
            mListPermissionsRemaining.add(STR_ARRAY_ALL_NEEDED_PERMISSIONS[permissionRequestNumber]);
            mArraySinglePermission = new String[1];
            mArraySinglePermission[0] = STR_ARRAY_ALL_NEEDED_PERMISSIONS[permissionRequestNumber];
            // Uses the index as the request code, so the Activity's onRequestPermissionsResult can
            // match the answer against the constants above.
            ActivityCompat.requestPermissions(mContext, mArraySinglePermission, permissionRequestNumber);
            return false;
        } else {
            Log.d(TAG, "Permission is granted for " + STR_ARRAY_ALL_NEEDED_PERMISSIONS[permissionRequestNumber]);
        }

        return true;

    }
}
