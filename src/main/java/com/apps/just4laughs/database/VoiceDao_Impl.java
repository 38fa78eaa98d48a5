/*
 * Carries out the VoiceDao calls against one RoomDatabase. The insertion adapter is built once in
 * the constructor and binds each Voices into an INSERT OR REPLACE. The two reads run a query, map
 * each row through column indexes looked up by name, and close the cursor and release the query in
 * finally. Every call first asserts that it is not inside a suspending transaction. The insert and
 * both reads use the same seven text columns, uid to description, in the same order.
 */
package com.apps.just4laughs.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.apps.just4laughs.models.Voices;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the voices table, written as room-compiler would generate it.
 */
public final class VoiceDao_Impl implements VoiceDao {
  private final RoomDatabase __db;

  /**
   * Holds the prepared insert, whose statement is reused across rows, so bind must fill all seven
   * slots for every row.
   */
  private final EntityInsertionAdapter<Voices> __insertionAdapterOfVoices;

  public VoiceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The adapter owns the SQL and the per-row binding, and insert(...) below only wraps it in a
    // transaction.
    this.__insertionAdapterOfVoices = new EntityInsertionAdapter<Voices>(__db) {
      @Override
      public String createQuery() {
        // On a clash with an existing key, OR REPLACE replaces the stored row as a whole, so
        // fields left null in the new object become NULL instead of keeping their old values.
        return "INSERT OR REPLACE INTO `voices` (`uid`,`code`,`name`,`short_code`,`image_url`,`priority`,`description`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voices value) {
        // Each getter is checked for null because bindString does not accept null. Slots 1 to 7
        // follow the column list in createQuery, so reordering one list means reordering the
        // other.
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
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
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
        if (value.getPriority() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPriority());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
      }
    };
  }

  @Override
  public void insert(final Voices... voices) {
    // The assertion comes before beginTransaction, so a misuse fails before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    // All rows of one call share this transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the earlier rows too: for insert(a, b) where b fails,
    // neither row is stored. With no arguments, an empty transaction commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoices.insert(voices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Voices> getAllVoices() {
    final String _sql = "SELECT * FROM voices";
    // The 0 is the number of bind arguments. acquire lends out a pooled query object, which must
    // be returned by release in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copy, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, before the loop, so a table that lacks one of the seven
      // columns throws here instead of mapping wrong data.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "short_code");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      // The list is sized from the row count, so an empty table gives an empty list, never null.
      final List<Voices> _result = new ArrayList<Voices>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Voices _item;
        _item = new Voices();
        // getString returns null for a NULL column, so absent fields come back as null rather than
        // as empty text.
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setCode(_cursor.getString(_cursorIndexOfCode));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setShort_code(_cursor.getString(_cursorIndexOfShortCode));
        _item.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setPriority(_cursor.getString(_cursorIndexOfPriority));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Voices getVoicewithId(final String id) {
    // A null id binds NULL, and because uid = NULL is never true in SQL, no row matches and the
    // method returns null.
    final String _sql = "SELECT * FROM voices WHERE uid = ?";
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
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "short_code");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final Voices _result;
      // Only the first row is read, so any later rows with the same uid are ignored, and no match
      // gives null.
      if(_cursor.moveToFirst()) {
        _result = new Voices();
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setCode(_cursor.getString(_cursorIndexOfCode));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setShort_code(_cursor.getString(_cursorIndexOfShortCode));
        _result.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
        _result.setPriority(_cursor.getString(_cursorIndexOfPriority));
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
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
