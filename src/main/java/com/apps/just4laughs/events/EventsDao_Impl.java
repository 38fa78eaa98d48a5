/*
 * Implements EventsDao over a RoomDatabase. Inserts go through an adapter that leaves the choice
 * of id to SQLite, and deletes reuse one shared prepared statement. The count and the list reads
 * map cursor rows by column. Every write runs in its own transaction, and every read closes its
 * cursor and releases its query in finally.
 */
package com.apps.just4laughs.events;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the events table, written as room-compiler would generate it.
 */
public final class EventsDao_Impl implements EventsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventModel> __insertionAdapterOfEventModel;

  /**
   * SharedSQLiteStatement compiles the delete once and lends it out, so each acquire must be
   * paired with a release for the statement to be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEventById;

  public EventsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventModel = new EntityInsertionAdapter<EventModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0): an id of 0 lets SQLite assign the next id.
        return "INSERT OR ABORT INTO `events` (`id`,`eventType`,`eventData`,`ts`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventModel value) {
        // id is bound even when it is 0, and the nullif in the SQL then turns 0 into NULL. ts is
        // always bound as a number, matching its NOT NULL column.
        stmt.bindLong(1, value.getId());
        if (value.getEventType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventType());
        }
        if (value.getEventData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventData());
        }
        stmt.bindLong(4, value.getTs());
      }
    };
    this.__preparedStmtOfDeleteEventById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM events WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final EventModel eventModel) {
    __db.assertNotSuspendingTransaction();
    // INSERT OR ABORT fails on a constraint clash, such as an explicit id that is already stored.
    // The exception then ends the transaction without a commit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventModel.insert(eventModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEventById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction begins. The statement goes back in finally,
    // after endTransaction, so it is never released while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an id that is not present changes zero rows and is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEventById.release(_stmt);
    }
  }

  @Override
  public int getTotalEventCount() {
    final String _sql = "SELECT COUNT(*) FROM events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so returning 0 in the else branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventModel> getAllEvents() {
    // Because AUTOINCREMENT ids only grow, ordering by id gives insertion order. For example, rows
    // inserted as 1, 2, 3, with 2 later deleted, come back as 1, 3.
    final String _sql = "SELECT * FROM events ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "eventData");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      // An empty table gives an empty list, not null.
      final List<EventModel> _result = new ArrayList<EventModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventModel _item;
        _item = new EventModel();
        // getInt is enough for id because the field is an int, while getLong keeps ts at full
        // width.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setEventType(_cursor.getString(_cursorIndexOfEventType));
        _item.setEventData(_cursor.getString(_cursorIndexOfEventData));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
