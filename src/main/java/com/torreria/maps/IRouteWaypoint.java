package com.torreria.maps;

import android.os.Parcelable;

import com.torreria.nav.BaseRouteWaypoint;
import com.torreria.nav.RouteException;

/** Something a route can be asked to go through. */
public interface IRouteWaypoint extends Parcelable {
    BaseRouteWaypoint getWaypoint() throws RouteException;
}
