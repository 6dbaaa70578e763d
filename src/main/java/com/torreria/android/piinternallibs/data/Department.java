package com.torreria.android.piinternallibs.data;

/** A department search result; all it has is PointInsideItem's. */
public class Department extends PointInsideItem {
}
