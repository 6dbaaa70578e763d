// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** Told before and after the map loads a zone to show: its id, its number in the venue's zones and how many there are. */
public interface OnZoneLoadCallback {
    void preZoneLoad(String zoneId, int zoneNumber, int zoneCount);

    void postZoneLoad(String zoneId, int zoneNumber, int zoneCount);
}
