/*
 * Holds a location in two forms: lat, lng, accuracy, time and provider copied from a platform
 * Location, or venue, zone, x and y set through the Builder. The location can be converted back to
 * a platform Location, to a map point, or to a route waypoint. It is Parcelable: writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package com.torreria.maps;

import android.graphics.PointF;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.torreria.nav.BaseRouteWaypoint;
import com.torreria.nav.RouteException;
import com.torreria.nav.RouteWaypoint;
import com.torreria.search.Image;

import java.util.List;

/**
 * A location: on a zone of a venue's map (x, y in map units) and/or on the earth (lat, lng).
 */
public class PILocation implements Parcelable {
    public String venue;
    public String zone;
    public String place;
    public String description;
    public float x;
    public float y;
    public double lat;
    public double lng;
    public float accuracy;
    public long time;
    public int precision;
    public String locationProvider;
    public List<Image> images;
    public List<Ancestor> ancestry;

    public PILocation() {
    }

    /**
     * Fills only the earth fields, leaving venue, zone and place null and x and y at 0, so
     * getWaypoint on such a location throws RouteException; PILocationManager's platform provider
     * passes precision 0.
     */
    public PILocation(Location location, int precision) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
        locationProvider = location.getProvider();
        this.precision = precision;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * Builds a fresh Location from the earth fields only, so zone, x, y and precision do not carry
     * over; locationProvider may be null here.
     */
    public Location getAndroidLocation() {
        Location location = new Location(locationProvider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    public PointF getMapPoint() {
        return new PointF(x, y);
    }

    /** A route waypoint at this point of its zone. */
    public BaseRouteWaypoint getWaypoint() throws RouteException {
        // The zone id becomes the waypoint's value, so a null or empty zone makes RouteWaypoint
        // throw RouteException instead of returning a waypoint.
        return RouteWaypoint.buildWithLocation(zone, x, y);
    }

    @Override
    public String toString() {
        return "PILocation{venue=" + venue + ", zone=" + zone + ", x=" + x + ", y=" + y
                + ", lat=" + lat + ", lng=" + lng + ", provider=" + locationProvider + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel fields have no names, only positions: any field added or moved here must be added
        // or moved at the same place in the PILocation(Parcel) constructor, or every later field
        // is read from the wrong bytes.
        dest.writeString(venue);
        dest.writeString(zone);
        dest.writeString(place);
        dest.writeString(description);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeFloat(accuracy);
        dest.writeLong(time);
        dest.writeInt(precision);
        dest.writeString(locationProvider);
        // writeList accepts null and readArrayList then returns null, so absent images or ancestry
        // stay null after a round trip rather than becoming empty lists.
        dest.writeList(images);
        dest.writeList(ancestry);
    }

    @SuppressWarnings("unchecked")
    protected PILocation(Parcel in) {
        venue = in.readString();
        zone = in.readString();
        place = in.readString();
        description = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        lat = in.readDouble();
        lng = in.readDouble();
        accuracy = in.readFloat();
        time = in.readLong();
        precision = in.readInt();
        locationProvider = in.readString();
        // The class loader lets the Parcel resolve the element classes when it rebuilds the lists;
        // Ancestor elements go through Java serialization since Ancestor is Serializable.
        images = in.readArrayList(Image.class.getClassLoader());
        ancestry = in.readArrayList(Ancestor.class.getClassLoader());
    }

    public static final Creator<PILocation> CREATOR = new Creator<PILocation>() {
        @Override
        public PILocation createFromParcel(Parcel source) {
            return new PILocation(source);
        }

        @Override
        public PILocation[] newArray(int size) {
            return new PILocation[size];
        }
    };

    public static class Builder {
        /**
         * Every setter writes into this one instance, and build returns that same instance each
         * time, so a setter called after build also changes the location already returned;
         * Zone.getXYOfLatLon sets lat and lng on the result after building it.
         */
        private final PILocation location = new PILocation();

        public Builder venue(String venue) {
            location.venue = venue;
            return this;
        }

        public Builder zone(String zone) {
            location.zone = zone;
            return this;
        }

        public Builder x(float x) {
            location.x = x;
            return this;
        }

        public Builder y(float y) {
            location.y = y;
            return this;
        }

        public PILocation build() {
            return location;
        }
    }
}
