package com.torreria.search;

import com.torreria.maps.PILocation;

import java.util.List;

/** A service in a search result. */
public class Service {
    public String serviceId;
    public String title;
    public String description;
    public List<Image> images;
    public List<PILocation> locations;
}
