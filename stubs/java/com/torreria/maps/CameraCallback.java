// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** Told when a camera move has ended. */
public interface CameraCallback {
    void onCameraSet(Venue venue);
}
