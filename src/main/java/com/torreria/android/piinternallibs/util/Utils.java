package com.torreria.android.piinternallibs.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torreria.android.piinternallibs.R;
import com.torreria.maps.PILocation;
import com.torreria.maps.model.MarkerOptions;
import com.torreria.nav.RouteDestination;

import java.text.DecimalFormat;
import java.util.Collection;

public class Utils {

    private static final int PHONE_ACTIVITY_ID = 1000;

    /**
     * Simple assertion utility. Not to be used as normal flow control.
     *
     * @param obj    The object to assert against null.
     * @param option Name to identify assertion.
     */
    public static void assertHasArg(Object obj, String option) {
        if (obj == null) {
            throw new AssertionError("Missing argument: " + option);
        }
    }
    
    /**
     * Simple assertion utility. Not to be used as normal flow control.
     *
     * @param obj    The object to assert against null.
     * @param option Name to identify assertion.
     */
    public static void assertHasExtra(Object obj, String option) {
        if (obj == null) {
            throw new AssertionError("Missing extra: " + option);
        }
    }

    /**
     * Throws a NullPointerException if the given value is null, otherwise returns it.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null)
            throw new NullPointerException();
        return value;
    }

    public static void checkOnMainThread() {
        // This compares threads, so any call from a background thread throws, even one that has
        // its own Looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("This method should be called from the Main Thread");
        }
    }

    /**
     * Convenience method for Comparable.compareTo while handling null special cases
     * @return -1 if lhs is less than rhs, 0 if equal, 1 if lhs is greater than rhs.
     * An object is less than another if it is null.
     */
    public static <T extends Comparable<T>> int compareTo(T lhs, T rhs) {
        // Null sorts first and two nulls are equal. For two non-null values the result of
        // lhs.compareTo(rhs) is returned unchanged, so it may be outside -1..1.
        int compare;
        if (lhs == null || rhs == null) {
            compare = compareNull(lhs, rhs);
        } else {
            compare = lhs.compareTo(rhs);
        }

        return compare;
    }

    public static String formatOnedecimal(double value) {
        // Always one decimal and at least one integer digit: 3.14159 gives "3.1", 12 gives "12.0".
        // The separator follows the default locale, so some locales produce "3,1".
        DecimalFormat dFormat = new DecimalFormat("#0.0");
        return dFormat.format(value);
    }

    public static MarkerOptions getMarkerOptionWithDrawable(PILocation location, int image) {

        return new MarkerOptions()
                .location(location)
                .markerDrawable(image, MarkerOptions.AnchorPoint.CENTER_BOTTOM);
    }

    public static double roundDown3(double d) {
        // Truncates toward zero: 1.23456 gives 1.234 and -1.23456 gives -1.234. Values beyond the
        // long range saturate.
        return ((long) (d * 1e3)) / 1e3;
    }

    /**
     * Convenience for creating a MarkerOptions from a RouteDestination
     *
     * @param item Destination from which the marker options should be populated
     * @return MarkerOptions created from the route destination
     */
    public static MarkerOptions getMarkerOptions(RouteDestination item) {
        return new MarkerOptions()
                .markerDrawable(R.drawable.ic_product_pin, MarkerOptions.AnchorPoint.CENTER)
                .location(item.getLocation());
    }

    /**
     * A simple convenience for checking if an {@link Collection} is null or empty
     *
     * @param collection Collection to be checked
     * @return true if is empty or null, false otherwise
     */
    public static boolean isNullorEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Launches the phone activity directly with call information
     *
     * @param origin The activity to launch the call.
     * @param dialNumber The target of the call
     */
    public static void startPhoneIntent(Activity origin, String dialNumber) {
        // A null or empty number shows a toast instead. ACTION_DIAL only fills in the dialer, so
        // the user still places the call. The result comes back under PHONE_ACTIVITY_ID.
        if (!TextUtils.isEmpty(dialNumber)) {
            Uri number = Uri.parse("tel:" + dialNumber);
            Intent dial = new Intent(Intent.ACTION_DIAL, number);
            origin.startActivityForResult(dial, PHONE_ACTIVITY_ID);
        } else {
            Toast.makeText(origin, "Sorry, phone number not available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Simple assertion utility. Not to be used as normal flow control.
     *
     * @param obj     The value to check.
     * @param option  Name to identify assertion.
     * @param invalid The value that counts as missing.
     */
    public static void assertHasArg(int obj, String option, int invalid) {
        // The caller picks the sentinel, for example -1 for an unset id.
        if (obj == invalid) {
            throw new AssertionError("Missing argument: " + option);
        }
    }

    public static void assertHasExtra(int obj, String option, int invalid) {
        if (obj == invalid) {
            throw new AssertionError("Missing extra: " + option);
        }
    }

    public static MarkerOptions getMarkerOptions(PILocation location, int color) {
        return new MarkerOptions().location(location).tintColor(color);
    }

    public static int compareNull(Object lhs, Object rhs) {
        // (null, null) gives 0, (null, x) gives -1, (x, null) gives 1. Two non-null values also
        // give 0, so use this only when at least one side is null.
        return ((lhs == null) == (rhs == null)) ? 0 : (lhs == null ? -1 : 1);
    }
}
