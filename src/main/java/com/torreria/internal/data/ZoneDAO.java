package com.torreria.internal.data;

/** Access to the `zone_entity` table; nothing reads it yet. */
public interface ZoneDAO {
}
