/*
 * Receives the map location of a tap or a long press.
 */
package com.torreria.android.piinternallibs.map;

import com.torreria.maps.PILocation;

public interface OnMapTouchListener {
    public void onMapTouched(PILocation location);

    public void onLongPress(PILocation location);
}
