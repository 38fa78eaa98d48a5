/*
 * Stores and reads rows of the `ambiences` table as `Ambiences` objects through the `RoomDatabase`
 * passed to the constructor. Writes go through one insertion adapter whose INSERT OR REPLACE
 * statement binds twelve columns in a fixed order, so a row that clashes on a key replaces the old
 * row instead of failing. Reads run plain SELECTs, look up each column's index by name once, then
 * copy each row into a new `Ambiences` through its setters. Every call first checks that it is not
 * running inside a suspending transaction, and every read closes its cursor and releases its
 * pooled query in a finally block.
 */
package com.apps.just4laughs.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.apps.just4laughs.models.Ambiences;

import java.util.ArrayList;
import java.util.List;

public final class AmbienceDao_Impl implements AmbienceDao {
  /**
   * Database shared by the insertion adapter and both queries; it supplies the transaction calls
   * and runs the reads.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled insert statement so that repeated inserts reuse it instead of preparing new
   * SQL each time.
   */
  private final EntityInsertionAdapter<Ambiences> __insertionAdapterOfAmbiences;

  public AmbienceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAmbiences = new EntityInsertionAdapter<Ambiences>(__db) {
      @Override
      public String createQuery() {
        // The column list sets the bind positions used below: position 1 is uid, 7 is
        // default_frequency and 12 is isPremium. Reordering this list without reordering the binds
        // would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `ambiences` (`uid`,`code`,`type`,`short_code`,`image_url`,`audioUrl`,`default_frequency`,`name`,`description`,`audioSampleUrl`,`priority`,`isPremium`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ambiences value) {
        // Each string field is checked for null so that a missing value is stored as SQL NULL
        // through bindNull and is never passed to bindString.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getShort_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShort_code());
        }
        if (value.getImage_url() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage_url());
        }
        if (value.getAudioUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAudioUrl());
        }
        if (value.getDefault_frequency() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDefault_frequency());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDescription());
        }
        if (value.getAudioSampleUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAudioSampleUrl());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPriority());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as the integer 1 for true or 0 for
        // false; the reads below turn any nonzero value back into true.
        _tmp = value.isPremium() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
  }

  @Override
  public void insert(final Ambiences... ambiences) {
    // Refuses to run when the calling thread is inside a suspending transaction, where a blocking
    // call could deadlock.
    __db.assertNotSuspendingTransaction();
    // All rows in the varargs batch share one transaction. If inserting the second of two rows
    // throws, setTransactionSuccessful is skipped and endTransaction rolls back the first as well.
    // An empty call commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAmbiences.insert(ambiences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Ambiences> getAllAmbiences() {
    final String _sql = "SELECT * FROM ambiences";
    // Takes a query object from Room's pool, with zero arguments to bind; it must be handed back
    // with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal, so it blocks until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name because `SELECT *` gives no fixed column order. If a
      // column is missing, getColumnIndexOrThrow throws before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "short_code");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
      final int _cursorIndexOfDefaultFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "default_frequency");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAudioSampleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioSampleUrl");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfIsPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isPremium");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<Ambiences> _result = new ArrayList<Ambiences>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ambiences _item;
        _item = new Ambiences();
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setCode(_cursor.getString(_cursorIndexOfCode));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setShort_code(_cursor.getString(_cursorIndexOfShortCode));
        _item.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setAudioUrl(_cursor.getString(_cursorIndexOfAudioUrl));
        _item.setDefault_frequency(_cursor.getString(_cursorIndexOfDefaultFrequency));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setAudioSampleUrl(_cursor.getString(_cursorIndexOfAudioSampleUrl));
        _item.setPriority(_cursor.getString(_cursorIndexOfPriority));
        final boolean _tmpIsPremium;
        // A stored 1 becomes true and a stored 0 becomes false, reversing the encoding in bind.
        _tmpIsPremium = _cursor.getInt(_cursorIndexOfIsPremium) != 0;
        _item.setPremium(_tmpIsPremium);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup or getter throws, so the cursor is never left open and the
      // pooled statement always goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Ambiences getAmbiencewithId(final String id) {
    // The `id` argument is compared with the `uid` column. A null `id` binds NULL, and `uid =
    // NULL` matches no row in SQL, so that call returns null.
    final String _sql = "SELECT * FROM ambiences WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "short_code");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
      final int _cursorIndexOfDefaultFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "default_frequency");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAudioSampleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioSampleUrl");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfIsPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isPremium");
      final Ambiences _result;
      // Only the first matching row is read. When nothing matches, the method returns null rather
      // than an empty object, so callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new Ambiences();
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setCode(_cursor.getString(_cursorIndexOfCode));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setShort_code(_cursor.getString(_cursorIndexOfShortCode));
        _result.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
        _result.setAudioUrl(_cursor.getString(_cursorIndexOfAudioUrl));
        _result.setDefault_frequency(_cursor.getString(_cursorIndexOfDefaultFrequency));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.setAudioSampleUrl(_cursor.getString(_cursorIndexOfAudioSampleUrl));
        _result.setPriority(_cursor.getString(_cursorIndexOfPriority));
        final boolean _tmpIsPremium;
        _tmpIsPremium = _cursor.getInt(_cursorIndexOfIsPremium) != 0;
        _result.setPremium(_tmpIsPremium);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
