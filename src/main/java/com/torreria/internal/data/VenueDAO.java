package com.torreria.internal.data;

import androidx.lifecycle.LiveData;

import com.torreria.feeds.VenueEntity;

import java.util.List;

/** Stores venues and reads them back as LiveData that follows the table. */
public interface VenueDAO {
    void insertVenues(List<VenueEntity> venues);

    LiveData<List<VenueEntity>> loadAllVenues();
}
