package com.torreria.internal.data;

/** Access to the `place_entity` table; nothing reads it yet. */
public interface PlaceDAO {
}
