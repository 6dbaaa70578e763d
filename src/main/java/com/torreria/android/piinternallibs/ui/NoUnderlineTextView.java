/*
 * A TextView whose URL links draw without an underline. The constructor installs a
 * Spannable.Factory that builds SpannableNoUnderline copies of the text. That subclass swaps each
 * URLSpan set on it for a UrlSpanNoUnderline with the same URL, which draws like a normal link and
 * then turns the underline off.
 */
package com.torreria.android.piinternallibs.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NoUnderlineTextView extends AppCompatTextView {

    public NoUnderlineTextView(final Context context) {
        this(context, null);
    }

    public NoUnderlineTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NoUnderlineTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Spannables created for this view strip the URL underlines
        setSpannableFactory(Factory.getInstance());
    }

    private static class Factory extends Spannable.Factory {
        /**
         * The factory holds no state, so a single shared instance serves every view.
         */
        private static final Factory sInstance = new Factory();

        public static Factory getInstance() {
            return sInstance;
        }

        @Override
        public Spannable newSpannable(final CharSequence source) {
            return new SpannableNoUnderline(source);
        }
    }

    private static class SpannableNoUnderline extends SpannableString {

        private SpannableNoUnderline(final CharSequence source) {
            super(source);
        }

        @Override
        public void setSpan(final Object what, final int start, final int end, final int flags) {
            // Spans of any other type pass through unchanged.
            super.setSpan(what instanceof URLSpan ?
                    new UrlSpanNoUnderline((URLSpan) what) : what, start, end, flags);
        }
    }

    private static class UrlSpanNoUnderline extends URLSpan {
        private UrlSpanNoUnderline(final URLSpan urlSpan) {
            // Only the URL is carried over from the replaced span.
            super(urlSpan.getURL());
        }

        @Override
        public void updateDrawState(final TextPaint textPaint) {
            // The parent sets the usual link colour first; the underline is then cleared, so links
            // keep their colour.
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }
    }
}
