package com.torreria.android.piinternallibs.data;

/** A service search result; all it has is PointInsideItem's. */
public class Service extends PointInsideItem {
}
