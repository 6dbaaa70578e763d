// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps.model;

/** How a route line is drawn. */
public class MapRouteStyle {

    public enum RouteLineStyle {
        SOLID
    }

    public RouteLineStyle lineStyle;
    public int color;
    public float lineWidth;

    public MapRouteStyle lineStyle(RouteLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        return this;
    }

    public MapRouteStyle color(int color) {
        this.color = color;
        return this;
    }

    public MapRouteStyle lineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }
}
