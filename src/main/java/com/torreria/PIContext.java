/*
 * Holds the SDK's base URL and API key as an immutable pair, built through Builder and handed on
 * to the objects that need them: getWebservice and getVenueRepository build a new PIWebservice or
 * VenueRepository around this context on every call. The pair also travels as a Parcelable,
 * written and read back in the same order, base URL then key. Builder sets no defaults, so a field
 * never set stays null.
 */
package com.torreria;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torreria.internal.repository.VenueRepository;
import com.torreria.net2.PIWebservice;

/** The SDK's configuration: which web service (base URL) is used, with which API key. */
public class PIContext implements Parcelable {

    private final String baseURL;
    private final String apiKey;

    private PIContext(String baseURL, String apiKey) {
        this.baseURL = baseURL;
        this.apiKey = apiKey;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getApiKey() {
        return apiKey;
    }

    /** The environment the base URL points at: "staging", "dataval" or "production". */
    public String getEnvironmentName() {
        // Checks run in order, so a URL containing both "staging" and "dataval" reports staging,
        // and any other URL falls through to production. A context built without a base URL throws
        // NullPointerException here.
        if (baseURL.contains("staging")) {
            return "staging";
        } else if (baseURL.contains("dataval")) {
            return "dataval";
        }
        return "production";
    }

    /** The web service at the base URL. */
    public PIWebservice getWebservice(Context context) {
        // Each call builds a new PIWebservice around this context.
        return new PIWebservice(this);
    }

    /** Venues of this environment, from its database and web service. */
    public VenueRepository getVenueRepository(Context context) {
        // Passes the application context, so the repository does not keep the caller's activity or
        // other short-lived context.
        return new VenueRepository(context.getApplicationContext(), this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseURL);
        dest.writeString(apiKey);
    }

    public static final Creator<PIContext> CREATOR = new Creator<PIContext>() {
        @Override
        public PIContext createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's order, base URL first and then API key; Java
            // evaluates the arguments left to right, which keeps that order.
            return new PIContext(source.readString(), source.readString());
        }

        @Override
        public PIContext[] newArray(int size) {
            return new PIContext[size];
        }
    };

    public static class Builder {
        private String baseURL;
        private String apiKey;

        public Builder baseURL(String baseURL) {
            this.baseURL = baseURL;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public PIContext build() {
            return new PIContext(baseURL, apiKey);
        }
    }
}
