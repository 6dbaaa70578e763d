package com.torreria;

/** Kinds of map data. The declaration order is the parcel format (ordinal) of PointInsideItem. */
public enum PIMapDataType {
    service,
    product,
    deal,
    place,
    gate,
    department
}
