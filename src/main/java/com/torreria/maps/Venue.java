package com.torreria.maps;

import java.util.List;

/** A venue's map as the web service answers it: its zones (floors, areas) and its places. */
public class Venue {
    private String uuid;
    private String name;
    private List<Zone> zones;
    private List<Place> places;

    public String getUUID() {
        return uuid;
    }

    public List<Zone> getZones() {
        return zones;
    }

    /** The zone with the lowest index (the first of those): the one a map shows first. */
    public Zone getDefaultZone() {
        Zone first = null;
        for (Zone zone : zones) {
            if (first == null || zone.getIndex() < first.getIndex()) {
                first = zone;
            }
        }
        return first;
    }

    List<Place> getPlaces() {
        return places;
    }

    @Override
    public String toString() {
        return "Venue{" + uuid + ", " + name + "}";
    }
}
