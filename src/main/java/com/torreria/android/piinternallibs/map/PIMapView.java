/*
 * A MapView that adds long-press detection. Each touch event goes to an Android GestureDetector
 * first and then to the normal MapView handling. On a long press, the touched screen point is
 * projected into zone coordinates and passed to the registered OnLongPressListener, if one is set.
 */
package com.torreria.android.piinternallibs.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torreria.maps.MapView;
import com.torreria.maps.OnLongPressListener;

public class PIMapView extends MapView {

    private final GestureDetector mLongPressDetector;
    private OnLongPressListener mOnLongPressListener;

    public PIMapView(Context context) {
        this(context, null);
    }

    public PIMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PIMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            mLongPressDetector = new GestureDetector(context, new OnLongPressGestureListener());
        } else {
            mLongPressDetector = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes the event and its return value is ignored, so the MapView
        // still receives every touch for its own gestures.
        mLongPressDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Passing null is allowed; long presses are then detected but not reported.
     */
    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        mOnLongPressListener = onLongPressListener;
    }

    private class OnLongPressGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Converts view pixel coordinates into a point in the current zone's coordinate space
            // through the map projection.
            PointF zoneCoor = getProjection().viewToPointInZone(e.getX(), e.getY());
            if(mOnLongPressListener != null) {
                mOnLongPressListener.onLongPressEvent(zoneCoor);
            }
        }

    }
}
