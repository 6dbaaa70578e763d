package com.torreria.search;

import com.torreria.maps.PILocation;

import java.util.List;

/** A place in a search result. */
public class Place {
    public String placeId;
    public String title;
    public String description;
    public List<Image> images;
    public List<PILocation> locations;
}
