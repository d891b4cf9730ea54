/*
 * Drawer layout that remembers the latest disallow-intercept request from its children. While a
 * gesture has more than one pointer, it lifts that request around dispatch so the drawer can still
 * intercept multi-touch gestures.
 */
package com.minedor.plaan.activity.master;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FilmentDrawerLayout extends DrawerLayout {
    /**
     * Mirrors the disallow flag that ViewGroup keeps privately, and is reset at each ACTION_DOWN.
     */
    private boolean touchInterceptDisallowed = false;

    public FilmentDrawerLayout(Context context) {
        super(context);
    }

    public FilmentDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilmentDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.touchInterceptDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new gesture clears the disallow request inside ViewGroup without calling
        // requestDisallowInterceptTouchEvent, so the tracked flag is cleared here too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchInterceptDisallowed = false;
        }
        // For multi-touch gestures, temporarily allow interception while dispatching
        if (ev.getPointerCount() > 1 && touchInterceptDisallowed) {
            // Calls the override, so the tracked flag and the parents are updated as well. Setting
            // it back to true afterwards keeps the child's request in force for later events that
            // use a single pointer.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
