/*
 * Writes a list of venues in one transaction, one INSERT OR REPLACE per entity, and reads the
 * whole table back, sorted by name, as LiveData that reruns its query each time Room's
 * invalidation tracker reports a change to venue_entity. When an insert replaces an existing row,
 * created_date also becomes the new save time. The venue type is stored by enum ordinal and turned
 * back into the enum on reading.
 */
package com.torreria.internal.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torreria.feeds.VenueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the venue_entity table. Saved rows get the save time as created and
 * modified date and are active.
 */
public final class VenueDAO_Impl implements VenueDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VenueEntity> __insertionAdapterOfVenueEntity;

  public VenueDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVenueEntity = new EntityInsertionAdapter<VenueEntity>(__db) {
      @Override
      public String createQuery() {
        // is_active is the literal 1 in the SQL, so fifteen columns take only fourteen
        // placeholders and distance binds to index 14.
        return "INSERT OR REPLACE INTO `venue_entity` (`uuid`,`modified_date`,`created_date`,`name`,`venue_type`,`address`,`city`,`state`,`zip_code`,`store_id`,`geofence`,`latitude`,`longitude`,`is_active`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,1,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VenueEntity value) {
        // The clock is read once per row, so a row's created and modified dates are equal, while
        // rows of one list may differ by a few milliseconds.
        final long now = System.currentTimeMillis();
        // The id has no null branch: the platform's bindString rejects null, so a venue without an
        // id makes the insert fail.
        stmt.bindString(1, value.id);
        stmt.bindLong(2, now);
        stmt.bindLong(3, now);
        bindNullable(stmt, 4, value.name);
        if (value.type == null) {
          stmt.bindNull(5);
        } else {
          // The ordinal is read back by indexing VenueType.values(), so the enum order must stay
          // fixed; MALL, for example, is stored as 1.
          stmt.bindLong(5, value.type.ordinal());
        }
        bindNullable(stmt, 6, value.address);
        bindNullable(stmt, 7, value.city);
        bindNullable(stmt, 8, value.state);
        bindNullable(stmt, 9, value.zipCode);
        bindNullable(stmt, 10, value.storeId);
        stmt.bindLong(11, value.geofence);
        stmt.bindDouble(12, value.latitude);
        stmt.bindDouble(13, value.longitude);
        // Stored as given; for radius queries VenueRepository overwrites it on read with the
        // freshly computed distance.
        stmt.bindLong(14, value.distance);
      }
    };
  }

  /**
   * Writes SQL NULL for a null string, since bindString does not accept null.
   */
  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertVenues(List<VenueEntity> venues) {
    // The explicit transaction makes the list all-or-nothing: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVenueEntity.insert(venues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<VenueEntity>> loadAllVenues() {
    final String _sql = "SELECT * FROM venue_entity ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag marks the query as running outside a transaction. Room reruns the callable on
    // its query executor each time the table is invalidated, and active observers receive the new
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"venue_entity"}, false, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<VenueEntity> _result = new ArrayList<>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final VenueEntity _item = new VenueEntity();
          // Columns are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws.
          _item.id = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "uuid"));
          _item.name = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name"));
          final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "venue_type");
          // A NULL type stays null; a stored ordinal beyond the enum's length throws
          // ArrayIndexOutOfBoundsException.
          _item.type = _cursor.isNull(_type) ? null : VenueEntity.VenueType.values()[_cursor.getInt(_type)];
          _item.address = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "address"));
          _item.city = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "city"));
          _item.state = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "state"));
          _item.zipCode = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "zip_code"));
          _item.storeId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "store_id"));
          _item.geofence = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "geofence"));
          _item.latitude = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "latitude"));
          _item.longitude = _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "longitude"));
          // The dates and is_active are not read back; VenueEntity has no fields for them.
          _item.distance = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "distance"));
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closes the cursor even when mapping a row throws.
        _cursor.close();
      }
    });
  }
}
