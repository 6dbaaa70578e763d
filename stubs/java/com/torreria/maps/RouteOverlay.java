// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import com.torreria.maps.model.RouteOverlayOptions;

/** A route on the map: what it was added with. */
public class RouteOverlay {
    public final RouteOverlayOptions options;

    RouteOverlay(RouteOverlayOptions options) {
        this.options = options;
    }
}
