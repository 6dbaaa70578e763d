package com.torreria.search;

import com.torreria.maps.PILocation;

import java.util.List;

/** A product in a search result. */
public class Product {
    public String productId;
    public String title;
    public String description;
    public List<Image> images;
    public List<PILocation> locations;
}
