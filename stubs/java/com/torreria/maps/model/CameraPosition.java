// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps.model;

import android.graphics.PointF;

import com.torreria.maps.Zone;

/**
 * Where the map looks: a zone, the point of it at the view's center, the zoom (1 = the whole zone
 * fits the view) and the tilt.
 */
public class CameraPosition {
    public final Zone zone;
    public final PointF pointInZone;
    public final float tilt;
    public final boolean fitToScreen;
    private final float zoomPercent;

    private CameraPosition(Builder builder) {
        zone = builder.zone;
        pointInZone = builder.pointInZone;
        tilt = builder.tilt;
        fitToScreen = builder.fitToScreen;
        zoomPercent = builder.zoomPercent;
    }

    public float getZoomPercent() {
        return zoomPercent;
    }

    /** The whole zone, centered, zoom 1. */
    public static Builder createWith(Zone zone, boolean fitToScreen) {
        PointF size = zone.getImageSizeInMapUnits();
        Builder builder = new Builder();
        builder.zone = zone;
        builder.pointInZone = new PointF(size.x / 2, size.y / 2);
        builder.zoomPercent = 1f;
        builder.fitToScreen = fitToScreen;
        return builder;
    }

    public static class Builder {
        private Zone zone;
        private PointF pointInZone;
        private float tilt;
        private boolean fitToScreen;
        private float zoomPercent;

        private Builder() {
        }

        public Builder(CameraPosition position) {
            zone = position.zone;
            pointInZone = position.pointInZone;
            tilt = position.tilt;
            fitToScreen = position.fitToScreen;
            zoomPercent = position.zoomPercent;
        }

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder pointInZone(PointF pointInZone) {
            this.pointInZone = pointInZone;
            return this;
        }

        public Builder zoomPercent(float zoomPercent) {
            this.zoomPercent = zoomPercent;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder fitToScreen(boolean fitToScreen) {
            this.fitToScreen = fitToScreen;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(this);
        }
    }
}
