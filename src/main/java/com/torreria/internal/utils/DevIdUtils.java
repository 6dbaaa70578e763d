package com.torreria.internal.utils;

import android.content.Context;
import android.provider.Settings;

/** The device's id as the platform gives it (Settings.Secure.ANDROID_ID). */
public final class DevIdUtils {
    private DevIdUtils() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
