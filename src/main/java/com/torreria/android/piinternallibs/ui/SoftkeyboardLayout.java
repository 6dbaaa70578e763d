/*
 * A LinearLayout that guesses soft keyboard visibility from changes in its own height and reports
 * each guess to a listener registered through setOnSoftKeyboardListener.
 */
package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SoftkeyboardLayout extends LinearLayout {

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public SoftkeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SoftkeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftkeyboardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            final int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // getMeasuredHeight still holds the previous pass's height, since super.onMeasure runs
            // only afterwards. A shrink, e.g. from 1800 to 1100 px, reads as the keyboard showing;
            // an equal or larger height, including 0 on the first pass, reports hidden again on
            // every pass.
            if (getMeasuredHeight() > proposedHeight) {
                onSoftKeyboardListener.onKeyboardShow();

            } else {
                onSoftKeyboardListener.onKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        this.onSoftKeyboardListener = onSoftKeyboardListener;
    }

    interface OnSoftKeyboardListener {
        void onKeyboardShow();

        void onKeyboardHidden();
    }

}
