/*
 * Shows a spinning refresh view in place of a menu item while a refresh runs. start swaps in the
 * refresh layout, starts an endlessly repeating rotation and disables the item. stop only clears
 * the flag and enables the item again. The rotation's repeat callback removes the action view once
 * the flag is false, so the spin finishes its current turn before it disappears.
 */
package com.minedor.plaan.components;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.minedor.plaan.R;

public class RefreshMenuItemHelper {

    private final MenuItem menuItem;

    /**
     * Shared between start, stop and the animation's repeat callback.
     */
    private boolean refreshing = false;

    private final Animation rotateAnimation;



    public RefreshMenuItemHelper(Context context, MenuItem menuItem) {
        this.menuItem = menuItem;

        // Initialize the animation
        this.rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.actionbar_refresh_rotate);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                // Check if we should stop the animation
                if (!RefreshMenuItemHelper.this.refreshing) {
                    // This is the only place where the spinner is removed after stop. An animation
                    // that never repeats leaves the view in place.
                    RefreshMenuItemHelper.this.clearActionView();
                }
            }
        });

        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }


    public void start() {
        // Calls made while already refreshing are ignored, so one animation runs at a time.
        if (!refreshing) {
            refreshing = true;

            clearActionView();
            MenuItemCompat.setActionView(menuItem, R.layout.refresh_action_view);

            View view = MenuItemCompat.getActionView(menuItem);

            if (view != null) {
                // Start the animation
                view.startAnimation(rotateAnimation);
                // The item is disabled only when the action view could be created.
                menuItem.setEnabled(false);
            }
        }
    }


    public void stop() {
        // The view is not cleared here; the next animation repeat removes it.
        refreshing = false;
        menuItem.setEnabled(true);
    }

    private void clearActionView() {
        View actionView = MenuItemCompat.getActionView(menuItem);

        if (actionView != null) {
            actionView.clearAnimation();

            MenuItemCompat.setActionView(menuItem, null);
        }
    }
}
