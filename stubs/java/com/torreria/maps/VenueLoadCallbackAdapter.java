// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import java.util.List;

/** Told how loading a venue into the map went; override what is needed. */
public class VenueLoadCallbackAdapter implements PlacesCallback {

    public void onVenueLoaded(Venue venue) {
    }

    public void onVenueLoadError(String errorMessage, Exception exception) {
    }

    public void onVenueUpdated(Venue venue) {
    }

    @Override
    public void onPlacesLoaded(List<Place> places) {
    }

    @Override
    public void onPlacesLoadedError(Exception exception) {
    }
}
