/*
 * Expands a group and then fades its child rows in. expandGroupAnimated expands at once, then
 * posts a scan of the attached row views that starts an alpha animation on each row belonging to
 * that group. Collapsing has no animation and goes straight to collapseGroup.
 */
package com.minedor.plaan.util.animatedexpandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open with their child rows fading in.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean expandGroupAnimated(final int groupPosition) {
        boolean expanded = expandGroup(groupPosition);
        // Posted to run on a later main-thread message, after the expand call has returned, so the
        // scan sees the rows attached at that point; only rows on screen then are animated.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    // Child index i is flat position firstVisible + i; e.g. with first visible 4,
                    // child 2 maps to flat 6, which is then turned into a packed group/child
                    // position.
                    long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
                    if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                            && getPackedPositionGroup(packed) == groupPosition) {
                        View row = getChildAt(i);
                        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                        fadeIn.setDuration(DURATION);
                        row.startAnimation(fadeIn);
                    }
                }
            }
        });
        return expanded;
    }

    public boolean collapseGroupAnimated(int groupPosition) {
        return collapseGroup(groupPosition);
    }
}
