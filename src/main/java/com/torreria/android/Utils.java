package com.torreria.android;

import a.g.d.a_2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.instantapps.InstantApps;

class Utils {

    /**
     * @param context A Context.
     * @return True if location permissions have been granted.
     */
    static boolean hasLocationPermissions(Context context) {
        // Instant apps always get false. Both fine and coarse location must be granted; either one
        // alone is not enough.
        return !InstantApps.isInstantApp(context) &&
                a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                a_2.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
