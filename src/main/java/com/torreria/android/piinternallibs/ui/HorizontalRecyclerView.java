package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal linear list whose fling is replaced by a scroll that centers one child.
 */
public class HorizontalRecyclerView extends RecyclerView {

    private int screenWidth;

    private GestureDetector mGestureDetector;

    public HorizontalRecyclerView(final Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);

        // Get the screen width
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    /**
     * Centers the last child on screen when scrolling forward,
     * otherwise centers the first child.
     */
    private void performScroll(View firstChild, View lastChild, int velocityX) {
        if ((firstChild != null) && (lastChild != null)) {
            // Left edge of the last child and right edge of the first child when centered on screen
            final int lastChildCenteredLeft = (screenWidth - lastChild.getWidth()) / 2;
            final int firstChildCenteredRight = (screenWidth - firstChild.getWidth()) / 2 + firstChild.getWidth();
            // How much do we need to scroll?
            final int scrollAmountToFirstChange = lastChild.getLeft() - lastChildCenteredLeft;
            // With a first child 200 wide ending at 100, the centered right is 640, so the scroll
            // is -540.
            final int scrollAmountToSecondChange = firstChildCenteredRight - firstChild.getRight();
            // Zero and negative velocities both take the second branch.
            if (velocityX > 0) {
                smoothScrollBy(scrollAmountToFirstChange, 0);
            } else {
                smoothScrollBy(-1 * scrollAmountToSecondChange, 0);
            }
        }
    }

    /**
     * Replaces the default fling with a scroll that centers the first or last
     * visible child, depending on the fling direction.
     */
    @Override
    public boolean fling(final int velocityX, final int velocityY) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        final View firstChild = layoutManager.findViewByPosition(first);
        final View lastChild = layoutManager.findViewByPosition(last);
        performScroll(firstChild, lastChild, velocityX);
        // Returning true consumes the fling, so the default fling never runs. velocityY is
        // ignored.
        return true;
    }

    /**
     * Method that is used for scrolling the RecyclerView to the second item
     * in the list of its children.
     */
    public void setSecondItemSelected() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final View firstChild = layoutManager.findViewByPosition(0);
        final View lastChild = layoutManager.findViewByPosition(1);
        if (firstChild != null && lastChild != null) {
            // A forward velocity centers the view passed as lastChild, the second item.
            performScroll(firstChild, lastChild, 1);
        }
    }
}
