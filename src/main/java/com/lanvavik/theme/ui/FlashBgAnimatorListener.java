/*
 * Listens to the flash animation's lifecycle: a cancel is turned into an end, and each end resets
 * the layout's offsetX to zero and invalidates. FlashBgUpdateListener sets that same field every
 * frame.
 */
package com.lanvavik.theme.ui;

import android.animation.Animator;

final class FlashBgAnimatorListener implements android.animation.Animator.AnimatorListener {

    final FlashBgLayout layout;

    FlashBgAnimatorListener(FlashBgLayout flashBgLayout) {
        layout = flashBgLayout;
    }
    public final void onAnimationCancel(Animator animator) {
        // Forces end after a cancel. onAnimationEnd then clears the offset, so onDraw draws
        // nothing.
        if (animator != null)
            animator.end();
    }
    public final void onAnimationEnd(Animator animator) {
        layout.offsetX = 0;
        layout.invalidate();
    }
    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
    }
}
