/*
 * Declares the Room queries on the voices table: a replacing bulk insert, a read of every row and
 * a lookup by uid, all carried out by VoiceDao_Impl.
 */
package com.apps.just4laughs.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.apps.just4laughs.models.Voices;

import java.util.List;

@Dao
public interface VoiceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Voices... voices);

    @Query("SELECT * FROM voices")
    List<Voices> getAllVoices();

    @Query("SELECT * FROM voices WHERE uid = :id")
    Voices getVoicewithId(String id);
}
