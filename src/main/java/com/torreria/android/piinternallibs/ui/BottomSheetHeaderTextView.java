/*
 * A text view that reads a collapsed and an anchor text colour, each with its own alpha, for a
 * bottom sheet header from its XML attributes once, at inflation. It exposes them through getters
 * so other code can switch between the two states; the class itself does not apply them.
 */
package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torreria.android.piinternallibs.R;

public class BottomSheetHeaderTextView extends AppCompatTextView {

    final int mCollapsedTextColor;
    final float mCollapsedAlpha;
    final int mAnchorTextColor;
    final float mAnchorAlpha;

    public BottomSheetHeaderTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final Resources.Theme theme = context.getTheme();
        // With no default style attribute or resource, only the XML attributes and the theme
        // supply values. Missing ones fall back to black collapsed text, gray anchor text and an
        // alpha of 1.
        TypedArray array = theme.obtainStyledAttributes(attrs,
                R.styleable.BottomSheetHeaderText, 0, 0);
        try {
            mCollapsedTextColor = array.getColor(
                    R.styleable.BottomSheetHeaderText_collapsedTextColor,
                    Color.BLACK);
            mCollapsedAlpha = array.getFloat(
                    R.styleable.BottomSheetHeaderText_collapsedAlpha,
                    1.0f);
            mAnchorTextColor = array.getColor(
                    R.styleable.BottomSheetHeaderText_anchorTextColor,
                    Color.GRAY);
            mAnchorAlpha = array.getFloat(
                    R.styleable.BottomSheetHeaderText_anchorAlpha,
                    1.0f);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            array.recycle();
        }
    }

    public float getAnchorAlpha() {
        return mAnchorAlpha;
    }

    public int getAnchorTextColor() {
        return mAnchorTextColor;
    }

    public float getCollapsedAlpha() {
        return mCollapsedAlpha;
    }

    public int getCollapsedTextColor() {
        return mCollapsedTextColor;
    }
}
