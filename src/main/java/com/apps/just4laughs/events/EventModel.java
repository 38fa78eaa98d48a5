/*
 * Room entity mapped to the events table, with one getter and setter pair per column, through
 * which Room reads and fills it.
 */
package com.apps.just4laughs.events;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One analytics event waiting for upload: its type (EventType text), JSON payload and time.
 */
@Entity(tableName = "events")
public class EventModel {
    /**
     * With autoGenerate, an id of 0, which is the default for a new object, lets SQLite choose the
     * next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String eventType;
    private String eventData;
    private long ts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
