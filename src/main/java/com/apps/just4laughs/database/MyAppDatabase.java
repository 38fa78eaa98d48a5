/*
 * Room database over four entity tables, with one DAO accessor per table.
 */
package com.apps.just4laughs.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.models.Voices;

/**
 * Version 1 must match the open helper's version in the implementation; exportSchema false means
 * no schema file is written.
 */
@Database(entities = {Voices.class, Ambiences.class, Emoticon.class, Recents.class}, version = 1, exportSchema = false)
public abstract class MyAppDatabase extends RoomDatabase {
    public abstract VoiceDao voiceDao();

    public abstract AmbienceDao ambienceDao();

    public abstract EmoticonDao emoticonDao();

    public abstract RecentsDao recentsDao();
}
