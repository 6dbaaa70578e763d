/*
 * Fetches a geocoder answer over HTTP and parses the JSON body with Gson into a
 * GoogleGeoCoderResponse.
 */
package com.torreria.android.piinternallibs.util;

import com.torreria.android.piinternallibs.data.location.GoogleGeoCoderResponse;
import com.torreria.android.piinternallibs.data.location.json.JSONUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Calls to web services outside the SDK. */
public final class WebUtil {
    private WebUtil() {
    }

    /** The geocoder's answer for an address (see {@link Constants#GEO_CODER_URL}). */
    public static GoogleGeoCoderResponse geocode(String address) throws IOException {
        // The address is URL-encoded as UTF-8 before being put into the format, so spaces and "&"
        // cannot break the query: "1 Main St" becomes "1+Main+St".
        URL url = new URL(String.format(Constants.GEO_CODER_URL, URLEncoder.encode(address, "UTF-8")));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // getInputStream throws an IOException on an HTTP error status, which reaches the caller;
        // the finally block disconnects on both paths.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JSONUtils.GSON.fromJson(reader, GoogleGeoCoderResponse.class);
        } finally {
            connection.disconnect();
        }
    }
}
