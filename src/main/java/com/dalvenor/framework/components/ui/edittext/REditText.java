/*
 * Adds a setError overload that takes a string resource id and resolves it through the view's
 * context before showing it.
 */
package com.dalvenor.framework.components.ui.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose error can be given as a string resource.
 */
public class REditText extends EditText {

    public REditText(Context context) {
        super(context);
    }

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setError(int resId) {
        setError(getContext().getString(resId));
    }
}
