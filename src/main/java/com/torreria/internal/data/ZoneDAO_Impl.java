package com.torreria.internal.data;

import androidx.room.RoomDatabase;

/** Room data access for the `zone_entity` table. */
public final class ZoneDAO_Impl implements ZoneDAO {
  private final RoomDatabase __db;

  public ZoneDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
