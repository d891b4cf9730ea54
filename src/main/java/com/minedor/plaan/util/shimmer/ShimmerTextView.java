/*
 * Draws the text with a dim-full-dim gradient shader and shifts the shader's local matrix to move
 * the bright band across the view. onSizeChanged builds the gradient for the current width and
 * text colour; until then setShimmerPosition does nothing.
 */
package com.minedor.plaan.util.shimmer;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn half transparent, with a band in its full text color that sweeps across it.
 * The band's position is a fraction from 0 (left of the text) to 1 (right of it); ShimmerStarter
 * moves it.
 */
public class ShimmerTextView extends TextView {
    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // Keeps the RGB and sets alpha to 0x80, e.g. opaque 0xFF336699 becomes 0x80336699.
        int dim = (color & 0x00FFFFFF) | 0x80000000;
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{dim, color, dim},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    public void setShimmerPosition(float fraction) {
        if (gradient != null) {
            // The band spans -w to 0, so a shift of 2w carries it from left of the text to right
            // of it; e.g. width 200 at fraction 0.5 shifts by 200 and puts the bright stop at 100.
            matrix.setTranslate(fraction * 2 * getWidth(), 0);
            gradient.setLocalMatrix(matrix);
            invalidate();
        }
    }
}
