package com.torreria.products;

import com.torreria.maps.PILocation;

import java.util.List;

/** A product as the products service returns it. */
public class Product {
    public String productId;
    public String title;
    public String description;
    public String upc;
    public boolean isBoosted;
    public ProductPrice price;
    public List<ImageInfo> images;
    public List<PILocation> locations;
    public List<Deal> deals;
}
