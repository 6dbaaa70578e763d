// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import android.graphics.PointF;

/** Told of a long press on the map, at a point of the zone shown. */
public interface OnLongPressListener {
    void onLongPressEvent(PointF pointInZone);
}
