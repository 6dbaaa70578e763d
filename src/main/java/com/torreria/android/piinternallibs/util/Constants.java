/*
 * Shared application constants: list view-type codes, request codes for the location-settings
 * dialog and search, intent and bundle keys, a marker zoom factor, and a geocoding URL template
 * whose %s takes the address.
 */
package com.torreria.android.piinternallibs.util;

/**
 *  Application level constants
 */
public final class Constants {

    /**
     * Each view type has a distinct int, so a switch can tell item kinds apart, and -1 marks an
     * item of no known kind.
     */
    public static final int VIEW_TYPE_INVALID = -1;
    public static final int VIEW_TYPE_PRODUCT = 0;
    public static final int VIEW_TYPE_TERM = 1;
    public static final int VIEW_TYPE_DEAL = 2;
    public static final int VIEW_TYPE_WORM_HOLE = 3;
    public static final int VIEW_TYPE_SERVICE = 4;
    public static final int VIEW_TYPE_DEPARTMENT = 5;

    public static final String GEO_CODER_URL = "http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=true";

    public static final String PACKAGE_NAME = "com.torreria.android.showcase";
    public static final String VENUE_ENTITY = "venueEntity";
    /**
     * Constant used in the location settings dialog.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x2;
    public static final float MARKER_ZOOM_PERCENT = 3f;
    public static final String LOCATION_LATITUDE_LONGITUDE_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_LATITUDE_LONGITUDE_DATA_EXTRA";

    public static final int REQUEST_SEARCH = 0x3;
    public static final String KEY_SELECTED_DEAL = "key_selected_deal";
}
