/*
 * Stores and reads one row per request key in the last_feed_request table. The constructor builds
 * a single insertion adapter over the shared RoomDatabase. insertFeedRequestEntity runs that
 * adapter inside a transaction. getFeedRequestEntity runs a one-argument SELECT and maps the first
 * row back through the same DateConverter and FeedStatusConverter that inserts use, so dates and
 * statuses round-trip.
 */
package com.torreria.internal.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FeedsDAO_Impl implements FeedsDAO {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertFeedRequestEntity call.
   */
  private final EntityInsertionAdapter<FeedRequestEntity> __insertionAdapterOfFeedRequestEntity;

  public FeedsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedRequestEntity = new EntityInsertionAdapter<FeedRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose key conflicts with a stored row overwrite that row
        // instead of failing. The three placeholders are filled by bind in this column order.
        return "INSERT OR REPLACE INTO `last_feed_request` (`request_key`,`last_request_date`,`status`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedRequestEntity value) {
        if (value.getRequestKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRequestKey());
        }
        // The date is stored as the Long that DateConverter produces, and a null result is written
        // as SQL NULL.
        final Long _tmp = DateConverter.toTimestamp(value.getLastRequestDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, FeedStatusConverter.toOrdinal(value.getStatus()));
      }
    };
  }

  @Override
  public void insertFeedRequestEntity(FeedRequestEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedRequestEntity.insert(entity);
      // This only marks the transaction for commit; without it endTransaction rolls back, which is
      // also what happens if insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FeedRequestEntity getFeedRequestEntity(String requestKey) {
    final String _sql = "SELECT * from last_feed_request WHERE request_key = ? LIMIT 1";
    // Takes a pooled query sized for one argument; it is released in the finally block below so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (requestKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRequestKey = CursorUtil.getColumnIndexOrThrow(_cursor, "request_key");
      final int _cursorIndexOfLastRequestDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_request_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final FeedRequestEntity _result;
      // LIMIT 1 leaves at most one row, and no match returns null, which
      // NetworkBoundVenueResource.init replaces with a new entity for the key.
      if(_cursor.moveToFirst()) {
        _result = new FeedRequestEntity(_cursor.getString(_cursorIndexOfRequestKey));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastRequestDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastRequestDate);
        }
        _result.setLastRequestDate(DateConverter.toDate(_tmp));
        _result.setStatus(FeedStatusConverter.fromOrdinal(_cursor.getInt(_cursorIndexOfStatus)));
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
