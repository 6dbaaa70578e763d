package com.torreria.search;

import com.torreria.maps.PILocation;

import java.util.List;

/** A gate in a search result. */
public class Gate {
    public String gateId;
    public String title;
    public List<Image> images;
    public List<PILocation> locations;
}
