// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import android.graphics.PointF;

/** Told of a click on a marker. */
public interface OnMarkerClickListener {
    void onMarkerClick(Marker marker, PointF screenCoord, PointF latLngCoord);
}
