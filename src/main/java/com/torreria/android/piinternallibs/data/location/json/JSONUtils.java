/*
 * Holds one shared Gson instance set up for dates, and helpers that turn parts of a oneBox JSON
 * object into item lists. Each helper reads the "results" array under the "place", "product" or
 * "service" key and deserializes it through GSON. Places and services are then split into one item
 * per location, with images taken from the location when the item has none. Products are returned
 * exactly as deserialized.
 */
package com.torreria.android.piinternallibs.data.location.json;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torreria.android.piinternallibs.data.Place;
import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.android.piinternallibs.data.Product;
import com.torreria.internal.utils.StringUtils;
import com.torreria.maps.PILocation;
import com.torreria.products.ImageInfo;
import com.torreria.search.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static final Gson GSON;

    private static final String DEPARTMENT = "Department";
    private static final String LOCATIONS = "locations";
    private static final String NAME = "name";

    static {
        // Dates are written with StringUtils.DATE_FORMAT and read through DateDeserializer.
        // serializeSpecialFloatingPointValues lets Gson write NaN and infinities instead of
        // throwing on them.
        GsonBuilder gsonB = new GsonBuilder();
        gsonB.setDateFormat(StringUtils.DATE_FORMAT);
        gsonB.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonB.serializeSpecialFloatingPointValues();
        GSON = gsonB.create();
    }

    /**
     * Accepts a oneBox propertyJSON and constructs a list of {@link com.torreria.android.piinternallibs.data.Place} classes.
     */
    @NonNull
	public static List<Place> getPlaces(@NonNull JSONObject oneBox) throws JSONException {
		// Throws JSONException when "place" or its "results" array is missing or of another type.
		// The array is turned back into text so that Gson can parse it.
		String placesJSON = oneBox.getJSONObject("place").getJSONArray("results").toString();
        final List<Place> places = Arrays.asList(GSON.fromJson(placesJSON, Place[].class));
        final List<Place> piPlaces = new ArrayList<>();

        // Each place yields one entry per location, with id set to that location's place and a
        // single-element location list. For example, a place with two locations becomes two
        // entries; a place with no locations yields none.
        for (Place place : places) {
            for (final PILocation location : place.getLocations()) {
                List<ImageInfo> infos = place.images;
                // Images from the location are used only when the place has none. Otherwise the
                // place's own list is shared by every copy made from it.
                if ((infos == null || infos.isEmpty()) && location.images != null) {
                    infos = new ArrayList<>();
                    for (final Image img : location.images) {
                        infos.add(new ImageInfo(img));
                    }
                }

                piPlaces.add(new Place.Builder(place)
                        .id(location.place)
                        .images(infos)
                        .locations(Collections.singletonList(location))
                        .build());
            }
        }

        return piPlaces;
	}

    /**
     * Accepts a oneBox propertyJSON and constructs a list of {@link com.torreria.android.piinternallibs.data.Product} classes.
     */
    @NonNull
    public static List<Product> getProducts(@NonNull JSONObject oneBox) throws JSONException {
        String productsJSON = oneBox.getJSONObject("product").getJSONArray("results").toString();
        // No per-location split here. Arrays.asList returns a fixed-size list backed by the array,
        // so callers cannot add or remove entries.
        return Arrays.asList(JSONUtils.GSON.fromJson(productsJSON, Product[].class));
    }

    /**
     * Accepts a oneBox propertyJSON and constructs a list of {@link com.torreria.android.piinternallibs.data.PointInsideItem} classes.
     */
    @NonNull
    public static List<PointInsideItem> getServices(@NonNull JSONObject oneBox) throws JSONException {
        String servicesJSON = oneBox.getJSONObject("service").getJSONArray("results").toString();
        // Services go through the same per-location split and image fallback as getPlaces, using
        // PointInsideItem.Builder.
        final List<PointInsideItem> services = Arrays.asList(JSONUtils.GSON.fromJson(servicesJSON, PointInsideItem[].class));
        final List<PointInsideItem> piServices = new ArrayList<>();

        for (PointInsideItem service : services) {
            for (final PILocation location : service.getLocations()) {
                List<ImageInfo> infos = service.images;
                if ((infos == null || infos.isEmpty()) && location.images != null) {
                    infos = new ArrayList<>();
                    for (final Image img : location.images) {
                        infos.add(new ImageInfo(img));
                    }
                }

                piServices.add(new PointInsideItem.Builder(service)
                        .id(location.place)
                        .locations(Collections.singletonList(location))
                        .images(infos)
                        .build());
            }
        }

        return piServices;
    }
}
