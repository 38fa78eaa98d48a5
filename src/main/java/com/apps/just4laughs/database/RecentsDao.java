/*
 * Declares Room access to the recents table: insert or replace by the timeStamp key, delete one
 * row by key, delete every row, and list rows newest first.
 */
package com.apps.just4laughs.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.apps.just4laughs.models.Recents;

import java.util.List;

@Dao
public interface RecentsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Recents recents);

    @Delete
    void deleteRecentLog(Recents recents);

    @Query("DELETE FROM recents")
    void delete();

    // Newest call first.
    @Query("SELECT * FROM recents ORDER BY timeStamp DESC")
    List<Recents> getRecents();
}
