/*
 * Runs at app launch. It registers itself as the current splash instance and fetches the install
 * referrer until the server has saved one. On every start it checks the runtime permissions the
 * app needs. When all are granted, or below API 23, it starts a background contact read and, after
 * a short delay, opens login for a user with no state and the home screen otherwise, then
 * finishes. If any permission is refused, an indefinite snackbar offers a link to the app's system
 * settings page.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.apps.just4laughs.R;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.helper.InstallReferrerReceiver;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private String TAG = "SplashActivity::";

    /**
     * Holds the most recently created splash instance. It is null until onCreate runs and after
     * that instance is destroyed.
     */
    private static SplashActivity instance;
    /**
     * Delay in milliseconds before openNormalUserFlow leaves the splash screen.
     */
    private static int SPLASH_TIME_OUT = 300;
    private DebugLogManager logManager;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean isFirstTymPermissionAsked = true;
    private Snackbar snackBar;
    ArrayList<String> permissionList = new ArrayList<>();
    private boolean readContacts = false;
    private boolean permgranted = false;
    /**
     * Request codes that tell the runtime permission result apart from the settings-screen launch.
     */
    private static final int PERMISSION_REQUEST_CODE = 223;
    private static String[] PERMISSIONS_ALL = RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS;
    private static final int CODE_SETTINGS_PERMISSION = 332;

    private void setInstance(SplashActivity instance) {
        SplashActivity.instance = instance;
    }

    public static SplashActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MyAppContext.setInstance("SplashActivity", this);
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        setInstance(this);
        // Android sends PACKAGE_FIRST_LAUNCH only to the installer, so the launcher fetches the
        // install referrer itself until the server has saved it.
        if (!AppSharedPrefs.getInstance().getIsReferredHit()) {
            new InstallReferrerReceiver().onReceive(getApplicationContext(), new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking in onStart re-evaluates permissions each time the screen returns to the
        // foreground, for example after the settings page opened from the snackbar.
        checkForAllPermission();
    }

    private void checkForAllPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            // This local shadows the field of the same name, and only the local decides the branch
            // below.
            boolean permgranted = true;
            for (String perm : PERMISSIONS_ALL) {
                // Only missing permissions are collected, so the system dialog asks just for
                // those.
                if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(perm);
                    permgranted = false;
                }
            }
            if (permgranted) {
                // With everything already granted, this takes the same path as a fully granted
                // request result: read contacts, then navigate.
                handleSettingsPermission(permgranted);
            } else {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the flow continues without
            // asking.
            readContacts();
            openNormalUserFlow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this object. A newer splash
        // created before this one is destroyed therefore keeps its registration.
        if (instance == this) {
            setInstance(null);
        }
    }

    public void openNormalUserFlow() {
        // Posting to the main looper runs the navigation on the UI thread after SPLASH_TIME_OUT
        // (300 ms). finish() then removes the splash from the back stack.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        logManager.logsForDebugging(TAG, "User status  : " + AppHelper.getInstance().getUserState());

                        // A user state of NONE goes to login, and the country code is set before
                        // that screen opens.
                        if (AppHelper.getInstance().getUserState() == AppHelper.User_State.NONE) {
                            AppHelper.getInstance().setCountryCode();
                            Intent mainscreen = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(mainscreen);
                        } else {
                            Intent mainscreen = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(mainscreen);
                        }
                        finish();
                    }
                }, SPLASH_TIME_OUT);
    }

    private void readContacts() {
        // AsyncTask.execute runs this on AsyncTask's serial background executor. Contacts are read
        // only when the in-memory list is empty, so repeated starts do not read them again.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                logManager.logsForDebugging(TAG, "Read contact from Splash");
                if (ContactManager.getInstance().getAllContact().size() == 0) {
                    ContactManager.getInstance().readContacts();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // One denial is enough to count as not granted. An empty grantResults, as when
                // the request is interrupted, is not granted either.
                boolean permgranted = grantResults.length > 0;
                // For example, results {GRANTED, DENIED} set the flag to false at index 1 and stop
                // the loop.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permgranted = false;
                        break;
                    }
                }
                if (permgranted) {
                    readContacts();
                    openNormalUserFlow();
                } else {
                    // A refusal leads to the snackbar that links to the settings page.
                    handleSettingsPermission(permgranted);
                }
                return;
        }
    }

    private void openSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar visible until its action is used or it is
        // dismissed.
        snackBar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.enable_settings), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.colorWhite))
                .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI points the settings intent at this app's own details
                        // page.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, CODE_SETTINGS_PERMISSION);
                    }
                });
        snackBar.show();
    }


    private void handleSettingsPermission(boolean permgranted) {
        // This is the shared decision after a permission check: granted goes on to contact reading
        // and navigation, and anything else shows the settings snackbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permgranted) {
                readContacts();
                openNormalUserFlow();
            } else {
                openSnackbar();
            }
        }
    }
}
