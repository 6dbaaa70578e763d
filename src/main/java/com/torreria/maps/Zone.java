package com.torreria.maps;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

/**
 * One zone (floor, area) of a venue: an image of width x height map units whose four corners lie
 * at the given latitudes/longitudes. Map x grows from left to right, y from top to bottom.
 */
public class Zone {

    /** Degrees within which two corners count as the same place (about 1 m). */
    private static final double SIMILAR_DEGREES = 0.00001;

    static class Corner {
        double lat;
        double lng;
    }

    private String uuid;
    private String name;
    private int index;
    private float width;
    private float height;
    @SerializedName("top_left")
    private Corner topLeft;
    @SerializedName("top_right")
    private Corner topRight;
    @SerializedName("bottom_right")
    private Corner bottomRight;
    @SerializedName("bottom_left")
    private Corner bottomLeft;

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    int getIndex() {
        return index;
    }

    public PointF getImageSizeInMapUnits() {
        return new PointF(width, height);
    }

    /**
     * The point of this zone at a latitude/longitude. Map points are placed between the corners
     * bilinearly; this inverts that (Newton's method), so points outside the zone come out below 0
     * or above the size.
     */
    public PILocation getXYOfLatLon(double lat, double lng) {
        double u = 0.5, v = 0.5;
        for (int i = 0; i < 10; i++) {
            double dLat = at(u, v, topLeft.lat, topRight.lat, bottomRight.lat, bottomLeft.lat) - lat;
            double dLng = at(u, v, topLeft.lng, topRight.lng, bottomRight.lng, bottomLeft.lng) - lng;
            double latU = (1 - v) * (topRight.lat - topLeft.lat) + v * (bottomRight.lat - bottomLeft.lat);
            double lngU = (1 - v) * (topRight.lng - topLeft.lng) + v * (bottomRight.lng - bottomLeft.lng);
            double latV = (1 - u) * (bottomLeft.lat - topLeft.lat) + u * (bottomRight.lat - topRight.lat);
            double lngV = (1 - u) * (bottomLeft.lng - topLeft.lng) + u * (bottomRight.lng - topRight.lng);
            double det = latU * lngV - latV * lngU;
            u -= (dLat * lngV - latV * dLng) / det;
            v -= (latU * dLng - dLat * lngU) / det;
        }
        PILocation location = new PILocation.Builder().zone(uuid)
                .x((float) (u * width)).y((float) (v * height)).build();
        location.lat = lat;
        location.lng = lng;
        return location;
    }

    private static double at(double u, double v, double topLeft, double topRight,
                             double bottomRight, double bottomLeft) {
        return (1 - v) * ((1 - u) * topLeft + u * topRight) + v * ((1 - u) * bottomLeft + u * bottomRight);
    }

    /** Whether the other zone covers the same ground (its corners lie where this zone's do). */
    public boolean isGeospatiallySimilar(Zone other) {
        return other != null && near(topLeft, other.topLeft) && near(topRight, other.topRight)
                && near(bottomRight, other.bottomRight) && near(bottomLeft, other.bottomLeft);
    }

    private static boolean near(Corner a, Corner b) {
        return Math.abs(a.lat - b.lat) < SIMILAR_DEGREES && Math.abs(a.lng - b.lng) < SIMILAR_DEGREES;
    }

    @Override
    public String toString() {
        return "Zone{" + uuid + ", " + name + "}";
    }
}
