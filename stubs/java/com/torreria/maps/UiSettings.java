// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** Which gestures the map answers; kept, as no gesture is drawn here. */
public class UiSettings {
    public boolean rotateGestureToRotateEnabled;
    public boolean verticalDragToTiltEnabled;

    public void setRotateGestureToRotateEnabled(boolean enabled) {
        rotateGestureToRotateEnabled = enabled;
    }

    public void setVerticalDragToTiltEnabled(boolean enabled) {
        verticalDragToTiltEnabled = enabled;
    }
}
