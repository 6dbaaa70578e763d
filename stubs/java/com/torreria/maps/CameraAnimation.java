// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** How a camera move is shown. */
public enum CameraAnimation {
    None
}
