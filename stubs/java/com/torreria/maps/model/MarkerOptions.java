// Stand-in for the SDK map renderer's marker options (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps.model;

import android.graphics.drawable.Drawable;

import com.torreria.maps.PILocation;

/** What a marker is made from; the stand-in map view keeps these values. */
public class MarkerOptions {

    public enum AnchorPoint {
        CENTER,
        CENTER_BOTTOM
    }

    public PILocation location;
    public String title;
    public Drawable drawable;
    public int drawableRes;
    public AnchorPoint anchorPoint = AnchorPoint.CENTER;
    public Integer tintColor;
    public Object tag;

    public MarkerOptions location(PILocation location) {
        this.location = location;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions markerDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public MarkerOptions markerDrawable(Drawable drawable, AnchorPoint anchorPoint) {
        this.drawable = drawable;
        this.anchorPoint = anchorPoint;
        return this;
    }

    public MarkerOptions markerDrawable(int drawableRes, AnchorPoint anchorPoint) {
        this.drawableRes = drawableRes;
        this.anchorPoint = anchorPoint;
        return this;
    }

    public MarkerOptions tintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    public MarkerOptions tag(Object tag) {
        this.tag = tag;
        return this;
    }
}
