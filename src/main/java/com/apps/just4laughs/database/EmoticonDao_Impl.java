/*
 * Stores and reads rows of the `emoticon` table as `Emoticon` objects, using the same pattern as
 * the ambience DAO, over the `RoomDatabase` passed in. Inserts bind seven string columns into an
 * INSERT OR REPLACE, so a row that clashes on a key overwrites the stored one. Reads map columns
 * by name into new `Emoticon` objects, and each one frees its cursor and pooled query in a finally
 * block.
 */
package com.apps.just4laughs.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.apps.just4laughs.models.Emoticon;

import java.util.ArrayList;
import java.util.List;

public final class EmoticonDao_Impl implements EmoticonDao {
  private final RoomDatabase __db;

  /**
   * Keeps the prepared insert statement so that every insert reuses it.
   */
  private final EntityInsertionAdapter<Emoticon> __insertionAdapterOfEmoticon;

  public EmoticonDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmoticon = new EntityInsertionAdapter<Emoticon>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list fixes the bind positions: uid is 1, name is 2 and
        // sound_url is 7. The list and the bind calls must change together.
        return "INSERT OR REPLACE INTO `emoticon` (`uid`,`name`,`code`,`type`,`short_code`,`image_url`,`sound_url`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Emoticon value) {
        // Null fields are written with bindNull instead of bindString, so that an unset value is
        // stored as SQL NULL.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getShort_code() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShort_code());
        }
        if (value.getImage_url() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImage_url());
        }
        if (value.getSound_url() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSound_url());
        }
      }
    };
  }

  @Override
  public void insert(final Emoticon... emoticons) {
    // Blocks the call when the current thread is inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers every emoticon passed. If any insert throws, setTransactionSuccessful
    // is never reached, endTransaction rolls back all of them, and none is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmoticon.insert(emoticons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Emoticon> getAllEmoticons() {
    final String _sql = "SELECT * FROM emoticon";
    // The query object is pooled and takes zero arguments; the finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of `SELECT *` does not matter. A renamed or
      // missing column throws here before any row is built.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "short_code");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfSoundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sound_url");
      // Pre-sized to the cursor's row count; an empty table returns an empty list, never null.
      final List<Emoticon> _result = new ArrayList<Emoticon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Emoticon _item;
        _item = new Emoticon();
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setCode(_cursor.getString(_cursorIndexOfCode));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setShort_code(_cursor.getString(_cursorIndexOfShortCode));
        _item.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setSound_url(_cursor.getString(_cursorIndexOfSoundUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Emoticon getEmoticonwithId(final String id) {
    // Matches `id` against the `uid` column; binding a null `id` produces `uid = NULL`, which
    // matches nothing.
    final String _sql = "SELECT * FROM emoticon WHERE uid = ?";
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
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "short_code");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfSoundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sound_url");
      final Emoticon _result;
      // The first row wins, and a lookup with no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new Emoticon();
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setCode(_cursor.getString(_cursorIndexOfCode));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setShort_code(_cursor.getString(_cursorIndexOfShortCode));
        _result.setImage_url(_cursor.getString(_cursorIndexOfImageUrl));
        _result.setSound_url(_cursor.getString(_cursorIndexOfSoundUrl));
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
