package com.apps.just4laughs.events;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface EventsDao {
    @Insert
    void insert(EventModel eventModel);

    @Query("SELECT COUNT(*) FROM events")
    int getTotalEventCount();

    // Oldest first, so chunks are sent in the order the events happened.
    @Query("SELECT * FROM events ORDER BY id ASC")
    List<EventModel> getAllEvents();

    @Query("DELETE FROM events WHERE id = :id")
    void deleteEventById(int id);
}
