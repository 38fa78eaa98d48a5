/*
 * Posts a JSON body holding the user id and an events array through the Retrofit client,
 * asynchronously. On a successful HTTP answer, it passes the sent row ids to
 * AppEventAnalytics.eventSuccess. An error status or a network failure is only logged, and the
 * rows stay stored. The isRequestInProgress flag is set before the call and cleared in both
 * callbacks.
 */
package com.apps.just4laughs.events;

import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads a batch of stored analytics events. One request at a time: isRequestInProgress stays
 * true until the server answers, and only a successful answer lets AppEventAnalytics delete the
 * sent rows.
 */
public class EventEngine {
    /**
     * Created lazily on the first instance() call and kept for the life of the process.
     */
    private static EventEngine instance;
    private static String TAG = "EventEngine::";
    /**
     * Package-private, so code in this package can read it. It is read and written without
     * synchronization.
     */
    boolean isRequestInProgress = false;

    public static EventEngine instance() {
        if (instance == null) {
            instance = new EventEngine();
        }
        return instance;
    }

    /**
     * ids are the row ids of the events being sent. The callback captures them and uses them only
     * after the server accepts the batch.
     */
    void prepareDataForEvent(JsonArray events, final List<Integer> ids) {
        JsonObject body = new JsonObject();
        body.addProperty("uid", AppSharedPrefs.getInstance().getUserId());
        body.add("events", events);
        // Set just before enqueue. Retrofit runs the callbacks later, so the flag covers the whole
        // round trip.
        isRequestInProgress = true;
        Call<JsonObject> call = ApiClient.getClient().create(ApiInterface.class).sendEvents(body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                isRequestInProgress = false;
                // isSuccessful means a 2xx status. Any other code, such as 500, leaves the rows in
                // the table.
                if (response.isSuccessful()) {
                    AppEventAnalytics.getInstance().eventSuccess(ids);
                } else {
                    DebugLogManager.getInstance().logsForDebugging(TAG, "sendEvents failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isRequestInProgress = false;
                DebugLogManager.getInstance().logsForDebugging(TAG, "sendEvents onFailure " + t.getMessage());
            }
        });
    }
}
