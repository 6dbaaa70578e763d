package com.torreria.location;

/** Hears which zone (floor) of a venue the device is in. */
public interface ZoneChangeListener {
    /** The first zone found. */
    void onZoneEntered(String zoneId);

    /** A zone other than the one found before. */
    void onZoneChanged(String zoneId);
}
