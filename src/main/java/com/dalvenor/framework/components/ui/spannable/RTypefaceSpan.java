/*
 * Span that swaps the paint's typeface for the text it covers.
 */
package com.dalvenor.framework.components.ui.spannable;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the given typeface.
 */
public class RTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public RTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * The typeface is set for measuring as well as for drawing, so the laid-out width matches the
     * glyphs that are drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
