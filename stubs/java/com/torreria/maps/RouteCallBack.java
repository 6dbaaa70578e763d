// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** Told when a route added to the map has been drawn. */
public interface RouteCallBack {
    void onPostRouteDraw(RouteOverlay routeOverlay);
}
