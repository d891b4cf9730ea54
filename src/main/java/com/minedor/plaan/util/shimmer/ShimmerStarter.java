/*
 * Starts an endless animator that drives a ShimmerTextView's shimmerPosition from 0 to 1 every
 * 1500 ms, reaching the view through its setShimmerPosition setter.
 */
package com.minedor.plaan.util.shimmer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps the shimmer band across a ShimmerTextView again and again.
 */
public class ShimmerStarter {

    public void start(ShimmerTextView view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "shimmerPosition", 0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
