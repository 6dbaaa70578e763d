/*
 * Exposes one MediatorLiveData that both loaders return, so an observer keeps the same object
 * across requests. Each load call detaches the sources left by any earlier call of either kind and
 * attaches a new repository LiveData. Its updates are re-emitted as loading, then as success or
 * error. A successful result removes that source, so later emissions from it are ignored.
 */
package com.torreria.android.piinternallibs.ui.fragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.torreria.PIContext;
import com.torreria.feeds.VenueEntity;
import com.torreria.internal.repository.Resource;
import com.torreria.internal.repository.Status;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class VenueListViewModel extends AndroidViewModel {

  private LiveData<Resource<List<VenueEntity>>> venuesByLatLngLiveData;
  private LiveData<Resource<List<VenueEntity>>> allVenuesLiveData;
  /**
   * Created once in the constructor and returned from every load call.
   */
  private MediatorLiveData<Resource<List<VenueEntity>>> mediatorLiveData;

  public VenueListViewModel(Application application) {
    super(application);
    mediatorLiveData = new MediatorLiveData<>();
  }

  public LiveData<Resource<List<VenueEntity>>> loadAllVenues(PIContext piContext) {
    // The previous requests' sources, of either loader, are removed first so only the latest
    // request feeds the mediator.
    if (allVenuesLiveData != null) {
      mediatorLiveData.removeSource(allVenuesLiveData);
    }
    if (venuesByLatLngLiveData != null) {
      mediatorLiveData.removeSource(venuesByLatLngLiveData);
    }
    allVenuesLiveData = piContext.getVenueRepository(getApplication()).getAllVenues();
    // Each emission first publishes loading. A SUCCESS then replaces it with the data and detaches
    // the source, an ERROR replaces it with the error, and any other status leaves loading as the
    // latest value.
    mediatorLiveData.addSource(allVenuesLiveData, resource -> {
      mediatorLiveData.setValue(Resource.loading());
      if (allVenuesLiveData != null) {
        Status status = resource.status;
        if (status == Status.SUCCESS) {
          if (allVenuesLiveData != null) {
            mediatorLiveData.removeSource(allVenuesLiveData);
          }
          mediatorLiveData.setValue(Resource.success(resource.data));
        } else if (status == Status.ERROR) {
          mediatorLiveData.setValue(Resource.error(resource.error));
        }
      }
    });
    return mediatorLiveData;
  }

  /**
   * Same flow as loadAllVenues, using the latitude, longitude and radius query as the new source.
   */
  public LiveData<Resource<List<VenueEntity>>> loadVenuesByLatLng(PIContext piContext,
                                                                  Double lat, Double lng, Integer radius) {
    if (venuesByLatLngLiveData != null) {
      mediatorLiveData.removeSource(venuesByLatLngLiveData);
    }
    if (allVenuesLiveData != null) {
      mediatorLiveData.removeSource(allVenuesLiveData);
    }
    venuesByLatLngLiveData = piContext.getVenueRepository(getApplication())
            .getVenuesByLatLng(lat, lng, radius);
    mediatorLiveData.addSource(venuesByLatLngLiveData, resource -> {
      mediatorLiveData.setValue(Resource.loading());
      if (venuesByLatLngLiveData != null) {
        Status status = resource.status;
        if (status == Status.SUCCESS) {
          if (venuesByLatLngLiveData != null) {
            mediatorLiveData.removeSource(venuesByLatLngLiveData);
          }
          mediatorLiveData.setValue(Resource.success(resource.data));
        } else if (status == Status.ERROR) {
          mediatorLiveData.setValue(Resource.error(resource.error));
        }
      }
    });
    return mediatorLiveData;
  }
}
