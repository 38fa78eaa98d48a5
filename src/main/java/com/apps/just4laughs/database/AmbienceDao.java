/*
 * Declares Room access to the ambiences table: a varargs insert that overwrites rows sharing a
 * uid, a full listing, and a single-row lookup by uid.
 */
package com.apps.just4laughs.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.apps.just4laughs.models.Ambiences;

import java.util.List;

@Dao
public interface AmbienceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Ambiences... ambiences);

    @Query("SELECT * FROM ambiences")
    List<Ambiences> getAllAmbiences();

    @Query("SELECT * FROM ambiences WHERE uid = :id")
    Ambiences getAmbiencewithId(String id);
}
