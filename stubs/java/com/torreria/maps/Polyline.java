// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import com.torreria.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** A line on the map through its points; changes to the points are shown at the next {@link #update}. */
public class Polyline {
    private final MapView map;
    public final PolylineOptions options;
    public final float width;
    private final List<PILocation> points = new ArrayList<>();

    Polyline(MapView map, PolylineOptions options, float width) {
        this.map = map;
        this.options = options;
        this.width = width;
    }

    public void addPoint(PILocation point) {
        points.add(point);
    }

    public List<PILocation> getPoints() {
        return points;
    }

    public void update() {
        map.invalidate();
    }

    public void remove() {
        map.removePolyline(this);
    }
}
