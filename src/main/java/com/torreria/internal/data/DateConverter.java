/*
 * Converts a Date to and from epoch milliseconds, mapping null to null both ways so a missing date
 * stays missing.
 */
package com.torreria.internal.data;

import java.util.Date;

/** Dates are stored as epoch milliseconds. */
public final class DateConverter {
    private DateConverter() {
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
