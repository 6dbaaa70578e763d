package com.torreria.android.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torreria.android.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1325;
    public static final String VERSION_NAME = "5.10.0";
    public static final String BUILD_TIME = "2019-11-29T10:10:15Z";
    public static final String GIT_SHA = "";
}
