/*
 * Reads the Play install referrer on the app's first launch, reports it to two analytics trackers
 * and sends it to the backend. onReceive opens an InstallReferrerClient connection with this
 * object as the listener; the library later calls onInstallReferrerSetupFinished, which reads the
 * referrer on success or reports the failure code, then ends the connection in every case. The
 * upload is gated by the IsReferredHit shared-pref flag, which only a response with status
 * "success" sets to true; every other response or failure sets it false.
 */
package com.apps.just4laughs.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallReferrerReceiver extends BroadcastReceiver implements InstallReferrerStateListener {
    protected static final String LOG_TAG = "InstallReferrerReceiver::";
    /**
     * Assigned in onReceive and read later in the listener callbacks, so they must be set before
     * the connection reports back.
     */
    private InstallReferrerClient referrerClient;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;

    @Override
    public void onReceive(Context context, Intent intent) {
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        // Any action other than PACKAGE_FIRST_LAUNCH is ignored and no connection is opened.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH")) { //first click of the app scenario
                referrerClient = InstallReferrerClient.newBuilder(context).build();
                // startConnection returns at once; the result arrives later through
                // onInstallReferrerSetupFinished or onInstallReferrerServiceDisconnected on this
                // object.
                referrerClient.startConnection(this);
            }
        }

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + "Response.OK");

                try {
                    // getInstallReferrer asks the Play service over IPC, which is why it can throw
                    // RemoteException; on that exception nothing is reported to analytics or the
                    // backend.
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    DebugLogManager.getInstance().logsForDebugging("Install Referrer", ":::" + referrerUrl);
                    appEventAnalytics.installReferrerReceived(referrerUrl);
                    tPartyAnalytics.installReferrerReceived(referrerUrl);
                    // Skips the upload once an earlier save got a "success" status, so the backend
                    // receives the referrer at most once after a successful save.
                    if (!AppSharedPrefs.getInstance().getIsReferredHit()) {
                        callSaveReferrerDataApi(referrerUrl);
                    }
                    DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + referrerUrl);
                } catch (RemoteException e) {
                    DebugLogManager.getInstance().logsForDebugging(LOG_TAG, e.getMessage() + "");
                }

                break;
            // Each failure code is reported to both trackers under its constant's name, and no
            // backend call is made.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + "Response.FEATURE_NOT_SUPPORTED");
                appEventAnalytics.installReferrerNotReceived("FEATURE_NOT_SUPPORTED");
                tPartyAnalytics.installReferrerNotReceived("FEATURE_NOT_SUPPORTED");
                // API not available on the current Play Store app.
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                appEventAnalytics.installReferrerNotReceived("DEVELOPER_ERROR");
                tPartyAnalytics.installReferrerNotReceived("DEVELOPER_ERROR");
                DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + "Response.DEVELOPER_ERROR");

                // Invalid arguments
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + "Response.SERVICE_UNAVAILABLE");
                appEventAnalytics.installReferrerNotReceived("SERVICE_UNAVAILABLE");
                tPartyAnalytics.installReferrerNotReceived("SERVICE_UNAVAILABLE");
                // Connection couldn't be established.
                break;
            // Last case, so no break is needed; a code matching no case only leads to the
            // connection being closed.
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + "Response.SERVICE_DISCONNECTED");
                appEventAnalytics.installReferrerNotReceived("SERVICE_DISCONNECTED");
                tPartyAnalytics.installReferrerNotReceived("SERVICE_DISCONNECTED");


        }
        // Runs after every branch, releasing the binding to the Play service whether or not the
        // referrer was read.
        referrerClient.endConnection();


    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "InstallReferrer " + "onInstallReferrerServiceDisconnected()");

    }

    /**
     * Builds the body from the referrer string and the device name and sends it only when
     * AppHelper reports working internet; offline, nothing is sent and IsReferredHit stays
     * unchanged, so a later OK response would try again.
     */
    public void callSaveReferrerDataApi(String referrer) {
        DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "callSaveReferrerDataApi()" + "-" + "referrer: " + referrer);
        JsonObject object = new JsonObject();
        object.addProperty("referrer_url", referrer);
        object.addProperty("device_name", AppHelper.getInstance().getDeviceName());

        if (AppHelper.getInstance() != null && AppHelper.getInstance().isWorkingInternetPersent()) {
            saveReferrerData(object);
        }

    }

    private void saveReferrerData(final JsonObject object) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.saveReferrerData(object);
        DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "saveReferrerData API request : " + object.toString());
        // enqueue runs the request asynchronously; Retrofit delivers the callback later, on
        // Android on the main thread by default.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "saveReferrerData API response : " + response.body().toString());

                    // The comparison ignores case, so "Success" or "SUCCESS" also count; any other
                    // status string sets the flag false.
                    if (response.body().get("status").getAsString().equalsIgnoreCase("success")) {
                        AppSharedPrefs.getInstance().setIsReferredHit(true);
                    } else {
                        AppSharedPrefs.getInstance().setIsReferredHit(false);
                    }
                } else {
                    // Responses outside the 2xx range land here and are treated like a rejected
                    // save.
                    DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "saveReferrerData API response :failed ");
                    AppSharedPrefs.getInstance().setIsReferredHit(false);
                    appEventAnalytics.apiFailure("saveReferrerData: ", "status failure");
                    tPartyAnalytics.apiFailure("saveReferrerData: ", "status failure");


                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                DebugLogManager.getInstance().logsForDebugging(LOG_TAG, "saveReferrerData API onFailure " + t.getMessage());
                // Network errors and conversion failures arrive here; the flag is set false and
                // the failure reported the same way as an HTTP error.
                AppSharedPrefs.getInstance().setIsReferredHit(false);
                appEventAnalytics.apiFailure("saveReferrerData: ", "status failure");
                tPartyAnalytics.apiFailure("saveReferrerData: ", "status failure");

            }
        });
    }
}
