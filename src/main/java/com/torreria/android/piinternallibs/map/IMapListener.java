/*
 * Callback contract for map events: a venue finishing loading, zone selection and zone change, the
 * moment before a load, errors, and marker additions. It extends PlacesCallback and redeclares
 * that interface's two place-loading methods with @Override, which adds no new members.
 */
package com.torreria.android.piinternallibs.map;

import com.torreria.maps.Marker;
import com.torreria.maps.Place;
import com.torreria.maps.PlacesCallback;
import com.torreria.maps.Venue;
import com.torreria.maps.Zone;

import java.util.List;

public interface IMapListener extends PlacesCallback {

    public void onMapLoaded(Venue venue);

    public void onNewZoneSelected(Zone zone);

    public void onPreMapLoad();

    public void onError(String message, Exception exception);

    public void onZoneChange(Zone zone);

    public void onMarkerAdd(String markerName, Marker addedMarker);

    @Override
    public void onPlacesLoaded(List<Place> places);

    @Override
    public void onPlacesLoadedError(Exception exception);
}
