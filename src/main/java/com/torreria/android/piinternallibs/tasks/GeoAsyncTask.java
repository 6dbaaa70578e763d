package com.torreria.android.piinternallibs.tasks;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public abstract class GeoAsyncTask extends AsyncTask<String, Void, Address> {
    /**
     * Used to get the point data based on the address data that has been entered
     */
    private final Geocoder mGeocoder;

    public GeoAsyncTask(Geocoder geoCoder) {
        mGeocoder = geoCoder;
    }

    /**
     * Only the first string is geocoded, and an empty call throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Address doInBackground(String... address) {
        try {
            // The 1 tells the geocoder to only return 1 result
            final List<Address> addresses =
                    mGeocoder.getFromLocationName(address[0], 1);
            // No match and an IOException both give a null result.
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException ex) {
            Log.e("error", "Impossible to connect to Geocoder", ex);
        }

        return null;
    }
}
