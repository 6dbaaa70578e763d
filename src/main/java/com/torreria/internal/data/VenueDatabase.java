/*
 * Declares the venue Room database and hands out one shared instance of it, along with its four
 * DAO accessors and its table and column name constants. getInstance builds the database on the
 * first call and names its file after the PIContext environment; every later call returns that
 * same object. The nested interfaces hold only column name strings. The entity-specific interfaces
 * extend BaseEntityColumns to inherit the common uuid, name, etag, server_action and date columns.
 */
package com.torreria.internal.data;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.torreria.PIContext;

/**
 * An RoomDatabase subclass that stores venue data.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class VenueDatabase extends RoomDatabase {

    /***
     *
     * INCREMENT THIS EVERY TIME A NEW MIGRATION IS ADDED FOR THIS DATABASE.
     *
     */
    public static final int DB_VERSION = 12;

    public static final String VENUE_TABLE = "venue_entity";
    public static final String PLACE_TABLE = "place_entity";
    public static final String LINK_TABLE = "link_entity";
    public static final String PLACE_IMAGE_TABLE = "place_image_entity";
    public static final String ZONE_TABLE = "zone_entity";
    public static final String ZONE_IMAGE_TABLE = "zone_image_entity";
    /**
     * Must match the table name written into the SQL in FeedsDAO_Impl.
     */
    public static final String LAST_FEED_REQUEST = "last_feed_request";
    public static final String LOCATION_HIERARCHY_TABLE = "location_hierarchy_entity";

    /**
     * Guarded by the synchronized getInstance, and null until the first call.
     */
    private static VenueDatabase sInstance;

    /**
     * Get an instance of the database.  This will create the database if it does not already exist.
     * @param context The application context.
     * @param piContext The PIContext instance.
     * @return The instance of the database.
     */
    public static synchronized VenueDatabase getInstance(Context context, PIContext piContext) {
        if (sInstance == null) {
            // For an environment named prod the file is prod.db. Only the first call's PIContext
            // is used, so later calls with another environment still get the database that was
            // opened first.
            String instanceName = piContext.getEnvironmentName() + ".db";
            // Using the application context keeps the singleton from holding a shorter-lived
            // context such as an activity. allowMainThreadQueries turns off Room's check that
            // throws when a query runs on the main thread.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), VenueDatabase.class,
                    instanceName).allowMainThreadQueries().build();
        }
        return sInstance;
    }

    /**
     * Get the DAO for venues.
     * @return The DAO for venues.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public abstract VenueDAO venues();

    /**
     * Get the DAO for places.
     * @return The DAO for places.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public abstract PlaceDAO places();

    /**
     * Get the DAO for zones.
     * @return The DAO for zones.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public abstract ZoneDAO zones();

    /**
     * Get the DAO for feed requests.
     * @return The DAO for feed requests.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public abstract FeedsDAO feeds();

    /**
     * Holds the same place_uuid string as LocationHierarchyColumns.PLACE_UUID.
     */
    public interface PlaceUUIDForeignKeyColumns {
        String PLACE_UUID = "place_uuid";
    }
    public interface VenueUUIDForeignKeyColumns {
        String VENUE_UUID = "venue_uuid";
    }
    /**
     * Besides the inherited base columns, holds a pixel size, a size in feet, and four numbered
     * pixel points, each split into an x and a y column.
     */
    public interface ZoneImageColumns extends BaseEntityColumns {
        String ZONE_UUID = "zone_uuid";
        String IMAGE_TYPE = "image_type";
        String BASE_RATIO_X = "base_ratio_x";
        String BASE_RATIO_Y = "base_ratio_y";
        String WIDTH = "width";
        String HEIGHT = "height";
        String FEET_WIDTH = "feet_width";
        String FEET_HEIGHT = "feet_height";
        String POINT_1_PIXEL_X = "point_1_pixel_x";
        String POINT_1_PIXEL_Y = "point_1_pixel_y";
        String POINT_2_PIXEL_X = "point_2_pixel_x";
        String POINT_2_PIXEL_Y = "point_2_pixel_y";
        String POINT_3_PIXEL_X = "point_3_pixel_x";
        String POINT_3_PIXEL_Y = "point_3_pixel_y";
        String POINT_4_PIXEL_X = "point_4_pixel_x";
        String POINT_4_PIXEL_Y = "point_4_pixel_y";
        String IMAGE_URL = "image_url";
        String MIME_TYPE = "mime_type";
    }
    public interface ZoneColumns extends BaseEntityColumns {
        /**
         * The constant is called INDEX but its value is zone_index, so SQL must use the value, not
         * the constant name.
         */
        String INDEX = "zone_index";
        String POINT_1_LATITUDE = "point_1_latitude";
        String POINT_1_LONGITUDE = "point_1_longitude";
        String POINT_2_LATITUDE = "point_2_latitude";
        String POINT_2_LONGITUDE = "point_2_longitude";
        String POINT_3_LATITUDE = "point_3_latitude";
        String POINT_3_LONGITUDE = "point_3_longitude";
        String POINT_4_LATITUDE = "point_4_latitude";
        String POINT_4_LONGITUDE = "point_4_longitude";
        String IS_DEFAULT_ZONE = "is_default_zone";
        String DISPLAY_ORDER = "display_order";
    }
    /**
     * Does not extend BaseEntityColumns, so rows described by these names have no uuid or etag
     * columns from that interface.
     */
    public interface LocationHierarchyColumns {
        String PLACE_UUID = "place_uuid";
        String KEY = "key";
        String VALUE = "value";
    }
    /**
     * LATITUDE, LONGITUDE, DESCRIPTION and WEBSITE hold the same strings as the VenueColumns
     * constants of the same names.
     */
    public interface PlaceColumns extends BaseEntityColumns {
        String ZONE_UUID = "zone_uuid";
        String CUSTDATA = "custdata";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String FLAGS = "flags";
        String LOCATION_PIXEL_X = "location_pixel_x";
        String LOCATION_PIXEL_Y = "location_pixel_y";
        String AISLE = "aisle";
        String BAY = "bay";
        String POG_NAME = "pog_name";
        String SHORTVPU = "shortvpu";
        String DESCRIPTION = "description";
        String SERVICE_TYPE = "service_type";
        String SERVICE_TYPE_ID = "service_type_id";
        String KEYWORDS = "keywords";
        String PLACE_TYPE = "place_type";
        String WEBSITE = "website";
        String PHONE = "phone";
    }

    /**
     * Does not extend BaseEntityColumns, and its TYPE value equals LinkColumns.TYPE.
     */
    public interface PlaceImageColumns {
        String TYPE = "type";
        String URL = "url";
    }

    /**
     * Declares its own ETAG, with the same value as BaseEntityColumns.ETAG, because it does not
     * extend that interface.
     */
    public interface LinkColumns {
        String URI = "uri";
        String ETAG = "etag";
        String TYPE = "type";
    }

    /**
     * PHONE_NUMBER here is phone_number, while PlaceColumns.PHONE is phone, so the two phone
     * columns have different names.
     */
    public interface VenueColumns extends BaseEntityColumns {
        String ADDRESS = "address";
        String CITY = "city";
        String STATE = "state";
        String ZIP_CODE = "zip_code";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String GEOFENCE = "geofence";
        String PHONE_NUMBER = "phone_number";
        String WEBSITE = "website";
        String DESCRIPTION = "description";
        String VENUE_TYPE = "venue_type";
        String STORE_ID = "store_id";
        String EMAIL = "email";
        String MAP_CODE = "map_code";
        String IS_ACTIVE = "is_active";
        String DISTANCE = "distance";
    }

    /**
     * Inherited by ZoneImageColumns, ZoneColumns, PlaceColumns and VenueColumns, so those
     * interfaces do not repeat these six names.
     */
    public interface BaseEntityColumns {
        String UUID = "uuid";
        String NAME = "name";
        String ETAG = "etag";
        String SERVER_ACTION = "server_action";
        String MODIFIED_DATE = "modified_date";
        String CREATED_DATE = "created_date";
    }

    /**
     * These values match the column names in the insert and select SQL of FeedsDAO_Impl. Changing
     * one side without the other makes getColumnIndexOrThrow fail there.
     */
    public interface FeedRequestEntityColumns {
        String REQUEST_KEY = "request_key";
        String LAST_REQUEST_DATE = "last_request_date";
        String STATUS = "status";
    }
}
