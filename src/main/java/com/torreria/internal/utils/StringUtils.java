package com.torreria.internal.utils;

/** String formats of the SDK's web service. */
public final class StringUtils {
    /** ISO 8601 in UTC, e.g. 2019-11-29T10:10:15.000Z. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private StringUtils() {
    }
}
