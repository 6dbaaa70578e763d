/*
 * Static getters and setters for the app's settings, all kept in the default shared preferences
 * except the terms-of-service flag, which is read from the package-named file. Base URL and API
 * key fall back to meta-data values in the application manifest when no preference is stored; the
 * other getters have fixed defaults. Writes use commit, so they are stored synchronously and reach
 * change listeners registered through this class.
 */
package com.torreria.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class SettingsUtils {

    //Shared Preferences Keys
    public static final String PREF_DEV_MODE_ENABLED = "key_dev_mode";
    public static final String PREF_ENVIRONMENT = "key_environment";
    public static final String PREF_BASE_URL = "key_base_url";
    public static final String PREF_API_KEY = "key_api_key";
    public static final String PREF_SHOW_SEARCH_ENABLED = "key_show_search";
    public static final String PREF_SEARCH_ROUTE_MODE_ENABLED = "key_search_route_mode";
    public static final String PREF_LAST_VENUE_ID = "key_venue_id";

    //Manifest Keys
    private static final String MANIFEST_BASE_URL = "com.torreria.android.BASE_URL";
    private static final String MANIFEST_API_KEY = "com.torreria.android.API_KEY";

    /**
     * Read from the package-named preferences file, not the default one.
     */
    public static final String TOS_PREF_KEY = "tos-key";

    public static String getAPIKey(Context context) {
        // The manifest fallback is evaluated on every call, even when a stored key exists, so a
        // manifest without any meta-data bundle throws here regardless.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_API_KEY, getApplicationMetadataValue(context, MANIFEST_API_KEY));
    }

    /**
     * Gets the value of a key defined in the AndroidManifest's Meta Data tags.
     *
     * @param context     Context
     * @param metaDataKey Key string.
     * @return String defined by 'key' in the AndroidManifest.
     */
    private static String getApplicationMetadataValue(Context context, String metaDataKey) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_META_DATA;
        ApplicationInfo applicationInfo;
        String ret = null;
        try {
            // The lookup is for this app's own package; failure is rethrown unchecked.
            applicationInfo = pm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        try {
            // metaData is null when the manifest declares no meta-data, which becomes the
            // RuntimeException below; a bundle without this key returns null instead.
            ret = applicationInfo.metaData.getString(metaDataKey);
        } catch (NullPointerException ex) {
            throw new RuntimeException(String.format("Unable to find value for %s in AndroidManifest.xml!", metaDataKey));
        }

        return ret;
    }

    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BASE_URL, getApplicationMetadataValue(context, MANIFEST_BASE_URL));
    }

    public static boolean getDevModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DEV_MODE_ENABLED, false);
    }

    public static String getEnvPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_ENVIRONMENT, context.getString(R.string.env_prod));
    }

    public static String getLastVenueId(Context context) {
        // Null when no venue has been saved, in which case MapActivity passes no venue id.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_VENUE_ID, null);
    }

    /**
     * Defaults to on, like the show-search option.
     */
    public static boolean getSearchRouteModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_SEARCH_ROUTE_MODE_ENABLED, true);
    }

    public static boolean getShowSearchEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_SHOW_SEARCH_ENABLED, true);
    }

    public static boolean getTOSPref(Context context) {
        // Kept in the package-named file, so writes to the default preferences never change it.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(TOS_PREF_KEY, false);
    }

    /**
     * Private helper for updating the values in the Shared Preferences.
     *
     * @param context Context
     * @param key     Preference Key
     * @param value   Preference Value.
     */
    private static void putInSharedPref(Context context, String key, Object value) {

        // Only String and Boolean values are written; any other type, and null, is dropped without
        // touching the file.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
            editor.commit();
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
            editor.commit();
        }
    }

    public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void setAPIKey(Context context, String apiKey) {
        putInSharedPref(context, PREF_API_KEY, apiKey);
    }

    public static void setAPIKeyAndBaseUrl(Context context, String apiKey, String baseUrl) {
        // Both values go in one commit, so change listeners run only after both are stored and
        // SettingsFragment never reads a half-updated pair.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_API_KEY, apiKey);
        editor.putString(PREF_BASE_URL, baseUrl);
        editor.commit();
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        putInSharedPref(context, PREF_BASE_URL, baseUrl);
    }

    public static void setDevModeEnabled(Context context, boolean enabled) {
        putInSharedPref(context, PREF_DEV_MODE_ENABLED, enabled);
    }

    public static void setEnvPref(Context context, String envPref) {
        putInSharedPref(context, SettingsUtils.PREF_ENVIRONMENT, envPref);
    }

    public static void setLastVenueId(Context context, String venueId) {
        // A null id changes nothing, because putInSharedPref ignores null.
        putInSharedPref(context, SettingsUtils.PREF_LAST_VENUE_ID, venueId);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

}
