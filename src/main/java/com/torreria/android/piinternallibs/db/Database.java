/*
 * Contract for a data source that lists items for a content URI and looks up department names and
 * venue entities by venue id. The two lookups signal failure with DatabaseError.
 */
package com.torreria.android.piinternallibs.db;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torreria.android.piinternallibs.data.PointInsideItem;
import com.torreria.feeds.VenueEntity;

import java.util.ArrayList;

public interface Database {

    public ArrayList<PointInsideItem>getPointInsideItems(@NonNull Uri uri);
    public String[] getDepartmentNames(String venueId) throws DatabaseError;
    public VenueEntity getVenueEntity(String venueId) throws DatabaseError;

}
