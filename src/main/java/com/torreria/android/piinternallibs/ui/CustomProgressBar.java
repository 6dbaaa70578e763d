/*
 * A relative layout that inflates the custom_progress_bar layout into itself, keeping its label
 * and progress bar. It applies the optional text and textColor XML attributes to the label. Below
 * Lollipop it also tints the indeterminate drawable with colorPrimary. Afterwards setText changes
 * the label, and show toggles the whole view and the label separately.
 */
package com.torreria.android.piinternallibs.ui;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreria.android.piinternallibs.R;

public class CustomProgressBar extends RelativeLayout {
    /**
     * Used to inflate the progress view from XML
     */
    private final LayoutInflater mInflater;

    /**
     * Label shown with the progressbar
     */
    private TextView tvProgressText;

    /**
     * Attributes passed in from the XML declaring this view
     */
    private final AttributeSet attrs;

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        this.attrs = attrs;
        // init reads both mInflater and attrs, so each must be set before it runs.
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CustomProgressBar(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // attrs still holds its default null at this point, so init skips attribute parsing for
        // views built in code.
        init();
        this.attrs = null;
    }

    public void init() {
        final View v = mInflater.inflate(R.layout.custom_progress_bar, this, true);
        tvProgressText = v.findViewById(R.id.tvCustomProgressText);

        final ProgressBar pb = v.findViewById(R.id.pb);

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);

            // getIndexCount covers only the attributes actually set in XML, so an unset text or
            // colour keeps the layout's own value.
            final int indexCount = a.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                final int indx = a.getIndex(i);

                if (indx == R.styleable.CustomProgressBar_text) {
                    final String text = a.getString(indx);
                    tvProgressText.setText(text);
                } else if (indx == R.styleable.CustomProgressBar_textColor) {
                    final int textColor = a.getInt(indx, android.R.color.black);
                    tvProgressText.setTextColor(textColor);
                }
            }

            a.recycle();
        }

        // On API 21 and above the drawable keeps the look from the layout; older versions are
        // recoloured through an SRC_IN colour filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Adjust the Color of the Indeterminate Progress Horizontal
            pb.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Changes the text of the progress bar label
     */
    public void setText(final String progressText) {
        tvProgressText.setText(progressText);
    }

    /**
     * Shows / hides the progressbar
     */
    public void show(final boolean show, final boolean showText) {
        // GONE removes the view from layout entirely. The label is toggled on its own, so
        // show(true, false) shows the bar without text.
        setVisibility(show ? View.VISIBLE : View.GONE);
        tvProgressText.setVisibility(!showText ? GONE : VISIBLE);
    }
}
