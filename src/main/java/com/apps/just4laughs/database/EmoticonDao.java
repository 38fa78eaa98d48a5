/*
 * Declares Room access to the emoticon table: a varargs insert that overwrites rows sharing a uid,
 * a full listing, and a single-row lookup by uid.
 */
package com.apps.just4laughs.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.apps.just4laughs.models.Emoticon;

import java.util.List;

@Dao
public interface EmoticonDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Emoticon... emoticons);

    @Query("SELECT * FROM emoticon")
    List<Emoticon> getAllEmoticons();

    @Query("SELECT * FROM emoticon WHERE uid = :id")
    Emoticon getEmoticonwithId(String id);
}
