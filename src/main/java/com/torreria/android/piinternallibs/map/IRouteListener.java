/*
 * Callbacks around route loading: before route markers load, the loaded Route, or a PIMapError.
 */
package com.torreria.android.piinternallibs.map;

import com.torreria.maps.PIMapError;
import com.torreria.nav.Route;

public interface IRouteListener {

    public void onBeforeRouteMarkerLoad();

    public void onRouteLoaded(Route route);

    public void onRouteError(PIMapError error);

}
