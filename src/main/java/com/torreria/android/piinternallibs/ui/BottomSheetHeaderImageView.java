/*
 * An image view that reads two tint colours and two alpha values for a bottom sheet header from
 * its XML attributes once, at inflation. It exposes them through getters so other code can switch
 * between the collapsed and anchor looks; the class itself only stores them.
 */
package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torreria.android.piinternallibs.R;

public class BottomSheetHeaderImageView extends AppCompatImageView {

    final int mCollapsedTint;
    final float mCollapsedAlpha;
    final int mAnchorTint;
    final float mAnchorAlpha;

    public BottomSheetHeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        // With no default style attribute or resource, only the XML attributes and the theme are
        // consulted. Missing values fall back to a black collapsed tint, a gray anchor tint and an
        // alpha of 1.
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.BottomSheetHeaderImage, 0, 0);
        try {
            mCollapsedTint = array.getColor(R.styleable.BottomSheetHeaderImage_collapsedTint, Color.BLACK);
            mCollapsedAlpha = array.getFloat(R.styleable.BottomSheetHeaderImage_collapsedImgAlpha, 1.0f);
            mAnchorTint = array.getColor(R.styleable.BottomSheetHeaderImage_anchorTint, Color.GRAY);
            mAnchorAlpha = array.getFloat(R.styleable.BottomSheetHeaderImage_anchorImgAlpha, 1.0f);
        } finally {
            array.recycle();
        }
    }

    public float getAnchorAlpha() {
        return mAnchorAlpha;
    }

    public int getAnchorTint() {
        return mAnchorTint;
    }

    public float getCollapsedAlpha() {
        return mCollapsedAlpha;
    }

    public int getCollapsedTint() {
        return mCollapsedTint;
    }
}
