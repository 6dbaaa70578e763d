/*
 * A RecyclerView decoration that draws one divider drawable after each attached child, below it in
 * vertical lists and to its right in horizontal ones. The drawable comes from a resource id or
 * from the theme's listDivider. getItemOffsets reserves exactly the drawable's intrinsic size, so
 * onDraw paints into that gap.
 */
package com.torreria.android.piinternallibs.ui;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds the single theme attribute read at index 0 by the two-argument constructor.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * Both margins only inset vertical dividers; horizontal drawing ignores them.
     */
    private int mLeftMargin = 0;

    private int mRightMargin = 0;

    public DividerItemDecoration(final Context context, final int orientation, @DrawableRes final int dividerResId) {
        mDivider = ContextCompat.getDrawable(context, dividerResId);
        // setOrientation throws IllegalArgumentException for any value other than 0 or 1, so a bad
        // orientation fails at construction.
        setOrientation(orientation);
    }

    public DividerItemDecoration(final Context context, final int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration(final Context context, final int orientation, @DrawableRes final int dividerResId,
                                 final int leftDragMargin, final int rightDragMargin) {
        mDivider = ContextCompat.getDrawable(context, dividerResId);
        setOrientation(orientation);
        // These margins shrink only the horizontal span of vertical dividers.
        mLeftMargin = leftDragMargin;
        mRightMargin = rightDragMargin;
    }

    public void setOrientation(final int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent) {
        // setOrientation admits only two values, so anything not vertical is horizontal.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(final Canvas c, final RecyclerView parent) {
        // For a parent 1080 wide with padding 16 on both sides, a left margin of 24 and a right
        // margin of 0, the divider spans 40 to 1064.
        final int left = parent.getPaddingLeft() + mLeftMargin;
        final int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider sits just past the child's bottom margin. A child bottom of 200, a
            // bottomMargin of 8 and an intrinsic height of 2 give a divider from 208 to 210, and
            // the last child gets one too.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(final Canvas c, final RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This mirrors the vertical case: the divider begins after the child's right margin
            // and is as wide as the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final int itemPosition, final RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // The offset must match the drawn size so each divider lands in space reserved after
            // its own item instead of overlapping the next one.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
