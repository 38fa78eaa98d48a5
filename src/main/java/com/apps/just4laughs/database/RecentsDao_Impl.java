/*
 * Implements RecentsDao against the recents table. The constructor prepares three reusable
 * statements: an INSERT OR REPLACE that binds all nine columns, a DELETE matched on timeStamp, and
 * a DELETE of every row. Each write method runs one of them inside its own transaction, and
 * getRecents maps a cursor back into Recents objects.
 */
package com.apps.just4laughs.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.apps.just4laughs.models.Recents;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the recents table, written as room-compiler would generate it.
 */
public final class RecentsDao_Impl implements RecentsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Recents> __insertionAdapterOfRecents;

  private final EntityDeletionOrUpdateAdapter<Recents> __deletionAdapterOfRecents;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public RecentsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 9 follow the column list in createQuery, so bind must keep the same order.
    // Because timeStamp is the primary key, inserting a Recents whose timeStamp already exists
    // replaces that row.
    this.__insertionAdapterOfRecents = new EntityInsertionAdapter<Recents>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `recents` (`callLogId`,`callTime`,`callType`,`createdDate`,`demoCall`,`duration`,`msisdn`,`timeStamp`,`userName`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Recents value) {
        // Null strings are bound as SQL NULL; a null timeStamp at position 8 breaks its NOT NULL
        // key, and the insert fails.
        if (value.getCallLogId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCallLogId());
        }
        if (value.getCallTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCallTime());
        }
        if (value.getCallType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCallType());
        }
        if (value.getCreatedDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreatedDate());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0, matching the NOT NULL
        // INTEGER column.
        _tmp = value.isDemoCall() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getDuration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDuration());
        }
        if (value.getMsisdn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMsisdn());
        }
        if (value.getTimeStamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTimeStamp());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserName());
        }
      }
    };
    // Only timeStamp identifies the row to delete, and the other fields of the passed object are
    // ignored. A null timeStamp matches no row, because NULL never equals anything in SQL.
    this.__deletionAdapterOfRecents = new EntityDeletionOrUpdateAdapter<Recents>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `recents` WHERE `timeStamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Recents value) {
        if (value.getTimeStamp() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTimeStamp());
        }
      }
    };
    // One shared statement for deleting every row, compiled once and reused through acquire and
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recents";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Recents recents) {
    // Throws if called inside a suspending transaction; the explicit transaction commits only if
    // the insert returns without an exception.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecents.insert(recents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecentLog(final Recents recents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has that timeStamp, the delete simply removes nothing.
      __deletionAdapterOfRecents.handle(recents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and given back in finally after it ends, so it
    // is released on failure too.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Recents> getRecents() {
    final String _sql = "SELECT * FROM recents ORDER BY timeStamp DESC";
    // There are no bind arguments, hence 0; the pooled query object is returned in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, outside the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogId");
      final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final int _cursorIndexOfDemoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "demoCall");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMsisdn = CursorUtil.getColumnIndexOrThrow(_cursor, "msisdn");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      // Sized from the row count, so an empty table yields an empty list, not null.
      final List<Recents> _result = new ArrayList<Recents>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Recents _item;
        _item = new Recents();
        _item.setCallLogId(_cursor.getString(_cursorIndexOfCallLogId));
        _item.setCallTime(_cursor.getString(_cursorIndexOfCallTime));
        _item.setCallType(_cursor.getString(_cursorIndexOfCallType));
        _item.setCreatedDate(_cursor.getString(_cursorIndexOfCreatedDate));
        final boolean _tmpDemoCall;
        // Any nonzero value reads as true, so 1 gives true and 0 gives false.
        _tmpDemoCall = _cursor.getInt(_cursorIndexOfDemoCall) != 0;
        _item.setDemoCall(_tmpDemoCall);
        _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _item.setMsisdn(_cursor.getString(_cursorIndexOfMsisdn));
        _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimeStamp));
        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even if the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
