package com.torreria.maps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A place of a venue's map: where it is on its zone and the products it has. */
public class Place {
    public String uuid;
    public String title;
    public String zone;
    public float x;
    public float y;
    @SerializedName("product_ids")
    public List<String> productIds;
}
