/*
 * Registers the device's push token with the backend and tracks whether that registration still
 * needs to happen. callPushRegisterApi sends the given token with the stored country calling code,
 * and only when AppHelper reports a working connection. The pending flag in AppSharedPrefs is set
 * when the request starts. The asynchronous callback clears the flag on a "success" status and
 * keeps it set on any other status or on a network failure.
 */
package com.apps.just4laughs.fcm;

import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshFcmToken {
    private String TAG = "RefreshFcmToken() ::";
    private static RefreshFcmToken instance;

    public static RefreshFcmToken getInstance() {
        // instance is never assigned, so each call returns a new object. The class keeps no
        // per-object state, so any one of them behaves the same.
        return instance == null ? new RefreshFcmToken() : instance;
   }

    public void callPushRegisterApi(String refreshedToken) {
        // The logged token is read from FirebaseInstanceId, while the request sends the
        // refreshedToken argument; the two can differ.
        DebugLogManager.getInstance().logsForDebugging(TAG, "callPushRegisterApi()-" + FirebaseInstanceId.getInstance().getToken());

        JsonObject params = new JsonObject();
        params.addProperty("push_token", refreshedToken);
        params.addProperty("calling_code", AppSharedPrefs.getInstance().getCountryCode());
        // Without a connection nothing is sent and the pending flag is left unchanged.
        if (AppHelper.getInstance() != null && AppHelper.getInstance().isWorkingInternetPersent()) {
            pushRegister(params);
            // The flag is set right after enqueueing. Retrofit delivers the response later, so on
            // Android the callback below normally decides the final value.
            AppSharedPrefs.getInstance().setIsTokenRefreshPending(true);
        }
    }


    private void pushRegister(JsonObject params) {
        Call<JsonObject> call;
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        call = apiService.pushToken(params);
        DebugLogManager.getInstance().logsForDebugging(TAG, "pushRegister API request : " + params.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx response only logs, leaving the flag set to pending as it was before.
                if (response.isSuccessful()) {
                    DebugLogManager.getInstance().logsForDebugging(TAG, "pushRegister API response : " + response.body().toString());
                    // The status is compared ignoring case, so "SUCCESS" also clears the pending
                    // flag.
                    if (response.body().get("status").getAsString().equalsIgnoreCase("success")) {
                        AppSharedPrefs.getInstance().setIsTokenRefreshPending(false);
                    } else {
                        AppSharedPrefs.getInstance().setIsTokenRefreshPending(true);
                    }
                } else {
                    DebugLogManager.getInstance().logsForDebugging(TAG, "pushRegister API response :failed ");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                DebugLogManager.getInstance().logsForDebugging(TAG, "onFailure " + t.getMessage());
                AppSharedPrefs.getInstance().setIsTokenRefreshPending(true);

            }
        });
    }
}
