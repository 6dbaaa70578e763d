package com.torreria.internal.repository;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.torreria.PIContext;
import com.torreria.feeds.VenueEntity;
import com.torreria.internal.data.FeedRequestEntity;
import com.torreria.internal.data.VenueDAO;
import com.torreria.internal.data.VenueDatabase;
import com.torreria.internal.utils.Executors;
import com.torreria.net2.PIWebservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Venues from the web service, kept in the VenueDatabase: a list is served from the database, and
 * fetched again when it is empty, when its last fetch failed, or after the fetch window.
 */
public class VenueRepository {
    /** How long a fetched venue list is served from the database without asking the service. */
    static final long FETCH_WINDOW_MS = TimeUnit.HOURS.toMillis(1);
    private static final double METERS_PER_MILE = 1609.34;
    private static final Executors EXECUTORS = new Executors();

    private final VenueDatabase database;
    private final PIWebservice webservice;

    public VenueRepository(Context context, PIContext piContext) {
        database = VenueDatabase.getInstance(context, piContext);
        webservice = piContext.getWebservice(context);
    }

    public LiveData<Resource<List<VenueEntity>>> getAllVenues() {
        return venueResource(null, null, null).asLiveData();
    }

    /** Venues within {@code radius} miles of the point, with their distance in meters. */
    public LiveData<Resource<List<VenueEntity>>> getVenuesByLatLng(Double lat, Double lng, Integer radius) {
        return venueResource(lat, lng, radius).asLiveData();
    }

    /**
     * The base constructor starts reading the request key on the disk thread. An anonymous class
     * stores the captured lat, lng and radius before that constructor runs, so the key is whole.
     */
    private NetworkBoundVenueResource<List<VenueEntity>, List<VenueEntity>> venueResource(
            Double lat, Double lng, Integer radius) {
        return new NetworkBoundVenueResource<List<VenueEntity>, List<VenueEntity>>(EXECUTORS, database.feeds()) {
            private final VenueDAO venueDAO = database.venues();

            @Override
            protected boolean saveCallResult(List<VenueEntity> items) {
                venueDAO.insertVenues(items);
                setLastRequestDate(new Date());
                return true;
            }

            @Override
            protected boolean shouldFetch(List<VenueEntity> data) {
                Date last = getLastRequestDate();
                return data == null || data.isEmpty() || last == null
                        || getLastRequestStatus() != FeedRequestEntity.Status.SUCCESS
                        || System.currentTimeMillis() - last.getTime() > FETCH_WINDOW_MS;
            }

            @Override
            protected LiveData<List<VenueEntity>> loadFromDb() {
                LiveData<List<VenueEntity>> all = venueDAO.loadAllVenues();
                if (radius == null) {
                    return all;
                }
                return Transformations.map(all, venues -> {
                    List<VenueEntity> near = new ArrayList<>();
                    float[] meters = new float[1];
                    for (VenueEntity venue : venues) {
                        Location.distanceBetween(lat, lng, venue.latitude, venue.longitude, meters);
                        if (meters[0] <= radius * METERS_PER_MILE) {
                            venue.distance = Math.round(meters[0]);
                            near.add(venue);
                        }
                    }
                    Collections.sort(near, (a, b) -> Integer.compare(a.distance, b.distance));
                    return near;
                });
            }

            @Override
            protected LiveData<Resource<List<VenueEntity>>> createCall() {
                MutableLiveData<Resource<List<VenueEntity>>> response = new MutableLiveData<>();
                executors.diskIO().execute(() -> {
                    try {
                        response.postValue(Resource.success(webservice.getVenues(lat, lng, radius).execute()));
                    } catch (IOException | com.torreria.net2.PICallFailedException e) {
                        response.postValue(Resource.error(e));
                    }
                });
                return response;
            }

            @Override
            protected String getRequestKey() {
                return makeKey("venues", VenueEntity.class, radius == null ? null : lat + "," + lng + "," + radius);
            }
        };
    }
}
