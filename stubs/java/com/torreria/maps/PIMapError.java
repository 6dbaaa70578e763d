// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

/** The map cannot do what it was asked (e.g. draw a route through zones its venue has not). */
public class PIMapError extends Exception {
    public PIMapError(String message) {
        super(message);
    }
}
