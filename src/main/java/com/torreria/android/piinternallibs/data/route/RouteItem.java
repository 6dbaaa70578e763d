/*
 * Immutable value for one step of a route: a title, an image URL, a location, and a type drawn
 * from the TYPE_ constants.
 */
package com.torreria.android.piinternallibs.data.route;

import androidx.annotation.IntDef;

import com.torreria.maps.PILocation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RouteItem {

    public static final int TYPE_WORM_HOLE_ZONE_CHANGE   = 0;
    public static final int TYPE_WORM_HOLE_GROUND_TRANSPORT = 1;
    public static final int TYPE_START                      = 2;
    public static final int TYPE_END                        = 3;
    public static final int TYPE_SECURITY                   = 4;
    public static final int TYPE_TERM                       = 5;
    public static final int TYPE_POINT_INSIDE_ITEM          = 6;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_WORM_HOLE_ZONE_CHANGE, TYPE_WORM_HOLE_GROUND_TRANSPORT, TYPE_START, TYPE_END, TYPE_SECURITY, TYPE_TERM, TYPE_POINT_INSIDE_ITEM})
    public @interface Type{}

    public final String title;
    public final String imageUrl;
    public final PILocation location;

    @Type
    public final int type;

    public RouteItem(String title, PILocation location, @Type int type, String imageUrl) {
        this.title = title;
        this.location = location;
        this.type = type;
        this.imageUrl = imageUrl;
    }
}
