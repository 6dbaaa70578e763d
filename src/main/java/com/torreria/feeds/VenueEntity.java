package com.torreria.feeds;

import com.google.gson.annotations.SerializedName;

/** A venue as the web service lists it and the `venue_entity` table stores it. */
public class VenueEntity {

    /** Stored by ordinal in `venue_type`. */
    public enum VenueType {
        @SerializedName("airport") AIRPORT,
        @SerializedName("mall") MALL,
        @SerializedName("store") STORE
    }

    @SerializedName("uuid")
    public String id;
    @SerializedName("store_id")
    public String storeId;
    public String name;
    @SerializedName("venue_type")
    public VenueType type;
    public String address;
    public String city;
    public String state;
    @SerializedName("zip_code")
    public String zipCode;
    public double latitude;
    public double longitude;
    /** Radius of the venue's fence, in meters. */
    public int geofence;
    /** Meters from the point a venue list was asked for; 0 when none was given. */
    public int distance;

    @Override
    public String toString() {
        return "VenueEntity{" + id + ", " + name + ", " + type + "}";
    }
}
