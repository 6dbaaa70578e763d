// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import java.util.List;

/** Told the places of a venue the map loaded. */
public interface PlacesCallback {
    void onPlacesLoaded(List<Place> places);

    void onPlacesLoadedError(Exception exception);
}
