// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** Told when a zone is picked in the zone selector, and when the zone shown changes. */
public interface OnZoneSelectorZoneChangeListener {
    void onNewZoneSelected(MapView mapView, Zone zone);

    void onZoneChange(MapView mapView, Zone zone);
}
