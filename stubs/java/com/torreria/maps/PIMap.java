// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** How the map shows markers and routes being added or changed. */
public interface PIMap {

    enum AddMarkerAnimation {
        NONE,
        DROP
    }

    enum AddRouteAnimation {
        NONE
    }

    enum UpdateMarkerAnimation {
        NONE
    }
}
