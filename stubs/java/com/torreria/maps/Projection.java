// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import android.graphics.PointF;

/** Converts between the map view's pixels and points of the zone shown, for one camera. */
public class Projection {
    private final PointF viewCenter;
    private final PointF pointInZone;
    private final float pixelsPerMapUnit;

    Projection(PointF viewCenter, PointF pointInZone, float pixelsPerMapUnit) {
        this.viewCenter = viewCenter;
        this.pointInZone = pointInZone;
        this.pixelsPerMapUnit = pixelsPerMapUnit;
    }

    public PointF viewToPointInZone(float x, float y) {
        return new PointF(pointInZone.x + (x - viewCenter.x) / pixelsPerMapUnit,
                pointInZone.y + (y - viewCenter.y) / pixelsPerMapUnit);
    }
}
