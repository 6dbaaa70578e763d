// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import com.torreria.maps.model.CameraPosition;

/** Asked for the first camera and the gesture settings of a venue just loaded, then told the camera is set. */
public interface MapInitializerCallback {
    CameraPosition initWithCameraPosition(Venue venue);

    void initWithUiSettings(UiSettings uiSettings);

    void onCameraSet(Venue venue);
}
