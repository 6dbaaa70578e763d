// Stand-in for the SDK map renderer (the renderer is not rebuilt): see README, stubs/.
package com.torreria.maps;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.torreria.maps.model.MarkerOptions;

/** A marker on the map: where, its title and the drawable it is shown with. */
public class Marker {
    private final MapView map;
    private final PILocation location;
    private final String title;
    private Drawable drawable;
    public MarkerOptions.AnchorPoint anchorPoint;

    Marker(MapView map, MarkerOptions options) {
        this.map = map;
        location = options.location;
        title = options.title;
        drawable = options.drawable != null || options.drawableRes == 0 ? options.drawable
                : ContextCompat.getDrawable(map.getContext(), options.drawableRes);
        anchorPoint = options.anchorPoint;
    }

    public PILocation getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** Changes the drawable; it is shown at the next {@link #update}. */
    public Marker markerDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public Marker markerDrawable(Drawable drawable, MarkerOptions.AnchorPoint anchorPoint) {
        this.anchorPoint = anchorPoint;
        return markerDrawable(drawable);
    }

    public void update(PIMap.UpdateMarkerAnimation animation) {
        map.invalidate();
    }

    public void remove() {
        map.removeMarker(this);
    }
}
