/*
 * Reports whether location may be read: false in an instant app, otherwise true only when both
 * fine and coarse location are granted.
 */
package com.torreria.android;

import androidx.core.content.ContextCompat;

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
        // The instant-app check comes first and short-circuits the two permission checks.
        return !InstantApps.isInstantApp(context) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
