package com.torreria.internal.data;

import androidx.room.RoomDatabase;

/** Room data access for the `place_entity` table. */
public final class PlaceDAO_Impl implements PlaceDAO {
  private final RoomDatabase __db;

  public PlaceDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
