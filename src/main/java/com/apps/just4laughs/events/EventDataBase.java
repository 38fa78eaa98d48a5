/*
 * Declares the Room database, version 1, that holds only EventModel rows and exposes their DAO.
 */
package com.apps.just4laughs.events;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EventModel.class}, version = 1, exportSchema = false)
public abstract class EventDataBase extends RoomDatabase {
    public abstract EventsDao eventsDao();
}
