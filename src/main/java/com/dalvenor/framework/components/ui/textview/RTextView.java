/*
 * TextView that loads its typeface from an asset file, named either by the font attribute in XML
 * or later through setFont. Loading goes through FontUtils, so views using the same font share one
 * typeface.
 */
package com.dalvenor.framework.components.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvenor.framework.font.FontUtils;
import com.minedor.plaan.R;

/**
 * A TextView in a font from the assets, set by the "font" attribute or setFont.
 */
public class RTextView extends TextView {

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RTextView);
        String font = a.getString(R.styleable.RTextView_font);
        // The typed array is recycled as soon as the value is read. A missing attribute gives
        // null, and then the default typeface stays.
        a.recycle();
        if (font != null) {
            setFont(font);
        }
    }

    /**
     * assetName is a path inside assets. A name already used returns the cached typeface.
     */
    public void setFont(String assetName) {
        setTypeface(FontUtils.getTypeface(getContext().getAssets(), assetName));
    }
}
