/*
 * Builds and checks the SQLite schema behind MyAppDatabase and hands out its DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates the
 * four tables voices, ambiences, emoticon and recents. It also stores the identity string that
 * Room compares on each open. The DAO getters create each DAO lazily, once, and share it.
 * clearAllTables empties every table in one transaction and then compacts the file. Any column
 * change in an entity has to be mirrored in createAllTables, in onValidateSchema and in the
 * identity string, all together.
 */
package com.apps.just4laughs.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database implementation for MyAppDatabase, written as room-compiler would generate it
 * (no annotation processor runs in this build). Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyAppDatabase_Impl extends MyAppDatabase {
  // Cached DAO instances, volatile so that a value written inside a getter's synchronized block is
  // seen by threads that read the field without the lock.
  private volatile VoiceDao _voiceDao;

  private volatile AmbienceDao _ambienceDao;

  private volatile EmoticonDao _emoticonDao;

  private volatile RecentsDao _recentsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 is the schema version the helper opens at, equal to the version
    // declared on MyAppDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table is keyed on uid TEXT NOT NULL, except recents, which is keyed on timeStamp;
        // IF NOT EXISTS leaves a table that already exists untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voices` (`uid` TEXT NOT NULL, `code` TEXT, `name` TEXT, `short_code` TEXT, `image_url` TEXT, `priority` TEXT, `description` TEXT, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ambiences` (`uid` TEXT NOT NULL, `code` TEXT, `type` TEXT, `short_code` TEXT, `image_url` TEXT, `audioUrl` TEXT, `default_frequency` TEXT, `name` TEXT, `description` TEXT, `audioSampleUrl` TEXT, `priority` TEXT, `isPremium` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emoticon` (`uid` TEXT NOT NULL, `name` TEXT, `code` TEXT, `type` TEXT, `short_code` TEXT, `image_url` TEXT, `sound_url` TEXT, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recents` (`callLogId` TEXT, `callTime` TEXT, `callType` TEXT, `createdDate` TEXT, `demoCall` INTEGER NOT NULL, `duration` TEXT, `msisdn` TEXT, `timeStamp` TEXT NOT NULL, `userName` TEXT, PRIMARY KEY(`timeStamp`))");
        // room_master_table keeps one row holding the identity string; RoomOpenHelper reads it
        // back on open and compares it with the string passed at the end of this constructor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '737104af3bbc35120426bf6357e5b897')");
      }

      // Drops the four data tables but leaves room_master_table in place; registered callbacks
      // learn of it through onDestructiveMigration after the drops.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `voices`");
        _db.execSQL("DROP TABLE IF EXISTS `ambiences`");
        _db.execSQL("DROP TABLE IF EXISTS `emoticon`");
        _db.execSQL("DROP TABLE IF EXISTS `recents`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks see the finished tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised on the same handle, and
        // callbacks run last, so they see a fully opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before a migration; none of these four tables
        // is declared as FTS.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No post-migration work, as there are no FTS tables or views to rebuild.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's actual layout, read with TableInfo.read, against the layout the
      // entities expect. Tables are checked in the order voices, ambiences, emoticon, recents, and
      // the method returns at the first mismatch with both layouts in the message. Success is
      // reported only when all four match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type affinity, not-null flag, primary-key position and
        // default value. Here uid is TEXT, not null and at position 1, the only key column, while
        // 0 marks a column outside the key. The map capacity equals the column count, 7.
        final HashMap<String, TableInfo.Column> _columnsVoices = new HashMap<String, TableInfo.Column>(7);
        _columnsVoices.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoices.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoices.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoices.put("short_code", new TableInfo.Column("short_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoices.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoices.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoices.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets, because the expected layout declares no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoices = new TableInfo("voices", _columnsVoices, _foreignKeysVoices, _indicesVoices);
        final TableInfo _existingVoices = TableInfo.read(_db, "voices");
        if (! _infoVoices.equals(_existingVoices)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts; RoomOpenHelper turns a false result into an exception when the database is
          // opened.
          return new RoomOpenHelper.ValidationResult(false, "voices(com.apps.just4laughs.models.Voices).\n"
                  + " Expected:\n" + _infoVoices + "\n"
                  + " Found:\n" + _existingVoices);
        }
        // Twelve columns, so capacity 12; the order of entries does not matter, since the layouts
        // are compared column by column by name.
        final HashMap<String, TableInfo.Column> _columnsAmbiences = new HashMap<String, TableInfo.Column>(12);
        _columnsAmbiences.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("short_code", new TableInfo.Column("short_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("default_frequency", new TableInfo.Column("default_frequency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("audioSampleUrl", new TableInfo.Column("audioSampleUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAmbiences.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isPremium is the only NOT NULL column here besides the key, and it is stored as INTEGER.
        _columnsAmbiences.put("isPremium", new TableInfo.Column("isPremium", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAmbiences = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAmbiences = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAmbiences = new TableInfo("ambiences", _columnsAmbiences, _foreignKeysAmbiences, _indicesAmbiences);
        final TableInfo _existingAmbiences = TableInfo.read(_db, "ambiences");
        if (! _infoAmbiences.equals(_existingAmbiences)) {
          return new RoomOpenHelper.ValidationResult(false, "ambiences(com.apps.just4laughs.models.Ambiences).\n"
                  + " Expected:\n" + _infoAmbiences + "\n"
                  + " Found:\n" + _existingAmbiences);
        }
        final HashMap<String, TableInfo.Column> _columnsEmoticon = new HashMap<String, TableInfo.Column>(7);
        _columnsEmoticon.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticon.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticon.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticon.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticon.put("short_code", new TableInfo.Column("short_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticon.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticon.put("sound_url", new TableInfo.Column("sound_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmoticon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmoticon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmoticon = new TableInfo("emoticon", _columnsEmoticon, _foreignKeysEmoticon, _indicesEmoticon);
        final TableInfo _existingEmoticon = TableInfo.read(_db, "emoticon");
        if (! _infoEmoticon.equals(_existingEmoticon)) {
          return new RoomOpenHelper.ValidationResult(false, "emoticon(com.apps.just4laughs.models.Emoticon).\n"
                  + " Expected:\n" + _infoEmoticon + "\n"
                  + " Found:\n" + _existingEmoticon);
        }
        // recents has no uid: timeStamp is its not-null key at position 1, callLogId is nullable,
        // and demoCall is a NOT NULL INTEGER holding 0 or 1, as RecentsDao_Impl writes it.
        final HashMap<String, TableInfo.Column> _columnsRecents = new HashMap<String, TableInfo.Column>(9);
        _columnsRecents.put("callLogId", new TableInfo.Column("callLogId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("callTime", new TableInfo.Column("callTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("callType", new TableInfo.Column("callType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("createdDate", new TableInfo.Column("createdDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("demoCall", new TableInfo.Column("demoCall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("msisdn", new TableInfo.Column("msisdn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecents.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecents = new TableInfo("recents", _columnsRecents, _foreignKeysRecents, _indicesRecents);
        final TableInfo _existingRecents = TableInfo.read(_db, "recents");
        if (! _infoRecents.equals(_existingRecents)) {
          return new RoomOpenHelper.ValidationResult(false, "recents(com.apps.just4laughs.models.Recents).\n"
                  + " Expected:\n" + _infoRecents + "\n"
                  + " Found:\n" + _existingRecents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "737104af3bbc35120426bf6357e5b897", "737104af3bbc35120426bf6357e5b897");
    // The file name comes from the builder configuration; a null name opens the database in
    // memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper is created by the factory from the configuration rather than by a fixed class, so
    // whatever factory the builder set is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow (FTS) tables and no views, so both maps are empty; the listed names are
    // the tables whose writes notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voices","ambiences","emoticon","recents");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction, so either every table is emptied or, on failure,
      // none is; the schema and room_master_table stay.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `voices`");
      _db.execSQL("DELETE FROM `ambiences`");
      _db.execSQL("DELETE FROM `emoticon`");
      _db.execSQL("DELETE FROM `recents`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction ends. A full WAL checkpoint first copies the log
      // into the main file, then VACUUM shrinks the file. VACUUM is skipped while an outer
      // transaction is still open, since SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VoiceDao voiceDao() {
    // Double-checked lazy creation: the unlocked read serves the common case, and the second check
    // under the lock stops two threads that both saw null from making two DAOs. Each getter below
    // follows the same pattern.
    if (_voiceDao != null) {
      return _voiceDao;
    } else {
      synchronized(this) {
        if(_voiceDao == null) {
          _voiceDao = new VoiceDao_Impl(this);
        }
        return _voiceDao;
      }
    }
  }

  @Override
  public AmbienceDao ambienceDao() {
    if (_ambienceDao != null) {
      return _ambienceDao;
    } else {
      synchronized(this) {
        if(_ambienceDao == null) {
          _ambienceDao = new AmbienceDao_Impl(this);
        }
        return _ambienceDao;
      }
    }
  }

  @Override
  public EmoticonDao emoticonDao() {
    if (_emoticonDao != null) {
      return _emoticonDao;
    } else {
      synchronized(this) {
        if(_emoticonDao == null) {
          _emoticonDao = new EmoticonDao_Impl(this);
        }
        return _emoticonDao;
      }
    }
  }

  @Override
  public RecentsDao recentsDao() {
    if (_recentsDao != null) {
      return _recentsDao;
    } else {
      synchronized(this) {
        if(_recentsDao == null) {
          _recentsDao = new RecentsDao_Impl(this);
        }
        return _recentsDao;
      }
    }
  }
}
