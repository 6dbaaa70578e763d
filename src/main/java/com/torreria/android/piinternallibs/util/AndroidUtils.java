package com.torreria.android.piinternallibs.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Small Android helpers. */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** Whether Google Play services are installed and usable on this device. */
    public static boolean hasPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Density-independent pixels to pixels, at the device's display density. */
    public static float convertDpToPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
