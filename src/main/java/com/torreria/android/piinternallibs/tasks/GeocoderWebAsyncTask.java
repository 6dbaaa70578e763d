/*
 * Geocodes the first string passed to execute with WebUtil.geocode on the AsyncTask background
 * thread. An IOException prints its stack trace and gives a null result, and using the result is
 * left to subclasses.
 */
package com.torreria.android.piinternallibs.tasks;

import android.os.AsyncTask;

import com.torreria.android.piinternallibs.data.location.GoogleGeoCoderResponse;
import com.torreria.android.piinternallibs.util.WebUtil;

import java.io.IOException;

public abstract class GeocoderWebAsyncTask extends AsyncTask<String, Void, GoogleGeoCoderResponse> {
    @Override
    protected GoogleGeoCoderResponse doInBackground(String... params) {
        try {
            return WebUtil.geocode(params[0]);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
