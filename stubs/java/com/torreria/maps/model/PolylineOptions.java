// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps.model;

/** What a polyline is drawn with. */
public class PolylineOptions {
    public int color;
    public boolean visible;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
