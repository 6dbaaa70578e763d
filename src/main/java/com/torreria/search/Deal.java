package com.torreria.search;

import com.torreria.maps.PILocation;

import java.util.List;

/** A deal in a search result. */
public class Deal {
    public String dealId;
    public String title;
    public String description;
    public List<Image> images;
    public List<PILocation> locations;
}
