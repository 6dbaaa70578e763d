/*
 * A plain view that reads a collapsed and an anchor background colour for a bottom sheet header
 * from its XML attributes at inflation. It offers them through getters; the class does not apply
 * either colour itself.
 */
package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.torreria.android.piinternallibs.R;

public class BottomSheetHeaderView extends View {

    final int mCollapsedBackgroundColor;
    final int mAnchorBackgroundColor;

    public BottomSheetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        // With no default style, missing attributes fall back to white for collapsed and gray for
        // anchor.
        TypedArray array = theme.obtainStyledAttributes(attrs,
                R.styleable.BottomSheetHeaderView, 0, 0);
        try {
            mCollapsedBackgroundColor = array.getColor(
                    R.styleable.BottomSheetHeaderView_collapsedBackgroundColor,
                    Color.WHITE);
            mAnchorBackgroundColor = array.getColor(
                    R.styleable.BottomSheetHeaderView_anchorBackgroundColor,
                    Color.GRAY);
        } finally {
            array.recycle();
        }
    }

    public int getAnchorBackgroundColor() {
        return mAnchorBackgroundColor;
    }

    public int getCollapsedBackgroundColor() {
        return mCollapsedBackgroundColor;
    }
}
