/*
 * Holds one shared pattern for timestamps with milliseconds and a literal Z.
 */
package com.torreria.android.piinternallibs.util;

public class StringUtils {

    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}
