/*
 * Stores every analytics event in a Room database and uploads them in batches. sendEventListener,
 * reached from each AnalyticsEngine event method, inserts the model and then calls
 * sendEventsOnServer, which uploads only when at least eventChunkSize events are stored and
 * EventEngine has no request in progress. After an upload succeeds, eventSuccess deletes the sent
 * rows by id and starts the next batch if another full chunk is waiting. sendAllCacheLogs uploads
 * everything at once, regardless of the threshold.
 */
package com.apps.just4laughs.events;

import android.util.Log;

import androidx.room.Room;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class AppEventAnalytics extends AnalyticsEngine {
    /**
     * Created lazily by getInstance; the constructor also fills the static eventsDao, so the DAO
     * exists only after the first getInstance call.
     */
    private static AppEventAnalytics instance;
    private static EventsDao eventsDao;
    private boolean isPremiumClick = false;
    /**
     * Read once from AppSharedPrefs when the singleton is created; later changes to the stored
     * value are not picked up.
     */
    private static int eventChunkSize  ;
    String TAG = "AppEventAnalytics::" ;


    public static AppEventAnalytics getInstance() {
        {
            if (instance == null) {
                instance = new AppEventAnalytics();
                eventChunkSize  = AppSharedPrefs.getInstance().getEventChunkSize();
            }
            return instance;
        }
    }

    /**
     * Opens the database named after the app_name string plus "-events"; allowMainThreadQueries
     * lets DAO calls run on whatever thread logs the event, including the UI thread.
     */
    private AppEventAnalytics() {
        EventDataBase db = Room.databaseBuilder(MyAppContext.getInstance(),
                EventDataBase.class, MyAppContext.getInstance().getResources()
                        .getString(R.string.app_name)+ "-events").allowMainThreadQueries().build();
        eventsDao = db.eventsDao();
    }

    private void saveEventInDb(EventModel eventModel) {
        eventsDao.insert(eventModel);
        sendEventsOnServer();

    }

    // Sends one chunk of stored events when enough have piled up and no request is running.
    private void sendEventsOnServer() {

        if (EventEngine.instance().isRequestInProgress)
            return;
        if (getTotalEventCount() < eventChunkSize)
            return;
        List<EventModel> eventModelList = eventsDao.getAllEvents();
        JsonArray jsonArray = new JsonArray();
        List<Integer> ids = new ArrayList<>();
        // Takes the first eventChunkSize rows in DAO order: with a chunk size of 10 and 12 stored
        // events, rows 0 to 9 are sent and 2 stay. A row with null event data gets JSON null under
        // parameter.
        for (int i = 0; i < eventChunkSize; i++) {
            EventModel eventModel = eventModelList.get(i);
            JsonObject eventData = new JsonObject();
            eventData.addProperty(AnalyticsEngine.ApisKey.name.name(), eventModel.getEventType());
            eventData.addProperty(AnalyticsEngine.ApisKey.ts.name(), eventModel.getTs());
            JsonObject param = null;
            if (eventModel.getEventData() != null) {
                param = new JsonParser().parse(eventModel.getEventData()).getAsJsonObject();
            }
            eventData.add(ApisKey.parameter.name(), param);
            jsonArray.add(eventData);
            ids.add(eventModel.getId());
        }
        EventEngine.instance().prepareDataForEvent(jsonArray, ids);
    }

    private int getTotalEventCount() {
        return eventsDao.getTotalEventCount();
    }

    void eventSuccess(List<Integer> ids) {

        // Deletes the acknowledged rows first, so the count check below sees only unsent events; a
        // remaining full chunk triggers another upload, chaining batches.
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            eventsDao.deleteEventById(id);
        }
        if (getTotalEventCount() < eventChunkSize)
            return;
        sendEventsOnServer();
    }

    public List<EventModel> getAllEventData() {
        return eventsDao.getAllEvents();
    }

    public List<EventModel> getAllEvents() {
        return eventsDao.getAllEvents();

    }
    @Override
    protected void sendEventListener(EventModel eventModel) {
        super.sendEventListener(eventModel);
        saveEventInDb(eventModel);
        Log.e(TAG,eventModel.getEventType()+" : "+eventModel.getTs());

    }

    /**
     * Sends every stored event in one request, skipping the chunk-size and in-progress checks;
     * each entry carries name and parameter but no ts. Nothing is sent when the table is empty.
     */
    public void sendAllCacheLogs() {
        List<EventModel> eventModelList = eventsDao.getAllEvents();

        JsonArray jsonArray = new JsonArray();
        List<Integer> ids = new ArrayList<>();

        if (eventModelList.size() != 0) {

            for (int i = 0; i < (eventModelList.size()); i++) {
                EventModel eventModel = eventModelList.get(i);
                JsonObject eventData = new JsonObject();
                eventData.addProperty(AnalyticsEngine.ApisKey.name.name(), eventModel.getEventType());
                JsonObject param = null;
                if (eventModel.getEventData() != null) {
                    param = new JsonParser().parse(eventModel.getEventData()).getAsJsonObject();
                }
                eventData.add(ApisKey.parameter.name(), param);
                jsonArray.add(eventData);
                ids.add(eventModel.getId());
            }
            EventEngine.instance().prepareDataForEvent(jsonArray, ids);
        }

    }

}
