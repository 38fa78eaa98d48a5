package com.apps.just4laughs.events;

import android.content.Context;
import android.os.Bundle;

import com.apps.just4laughs.utils.MyAppContext;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The second analytics sink: the same events AppEventAnalytics stores for the app's own server
 * are logged to Firebase Analytics, each payload field as an event parameter.
 */
public class TPartyAnalytics extends AnalyticsEngine {
    private static TPartyAnalytics instance;

    private TPartyAnalytics() {
    }

    public static TPartyAnalytics getInstance() {
        if (instance == null) {
            instance = new TPartyAnalytics();
        }
        return instance;
    }

    /**
     * Numbers stay numbers, anything else is sent as text. An event built before any context
     * exists is dropped.
     */
    @Override
    protected void sendEventListener(EventModel eventModel) {
        Context context = MyAppContext.getInstance();
        if (context == null) {
            return;
        }
        Bundle params = new Bundle();
        if (eventModel.getEventData() != null) {
            try {
                JSONObject data = new JSONObject(eventModel.getEventData());
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = data.get(key);
                    if (value instanceof Integer || value instanceof Long) {
                        params.putLong(key, ((Number) value).longValue());
                    } else if (value instanceof Number) {
                        params.putDouble(key, ((Number) value).doubleValue());
                    } else {
                        params.putString(key, String.valueOf(value));
                    }
                }
            } catch (JSONException e) {
                params.putString("data", eventModel.getEventData());
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventModel.getEventType(), params);
    }
}
