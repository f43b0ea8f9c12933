package com.lanvavik.theme.ui;

import android.animation.Animator;

/**
 * Ends the diffusion animation on a cancel and clears the circle once it has ended.
 */
public final class DiffusionBgAnimatorListener implements android.animation.Animator.AnimatorListener {

    final DiffusionBgLayout layout;

    public DiffusionBgAnimatorListener(DiffusionBgLayout diffusionBgLayout) {
        layout = diffusionBgLayout;
    }

    public final void onAnimationCancel(Animator animator) {
        // Forces end after a cancel. onAnimationEnd then clears the progress, so onDraw draws a
        // fully transparent circle.
        if (animator != null)
            animator.end();
    }

    public final void onAnimationEnd(Animator animator) {
        layout.progress = 0;
        layout.invalidate();
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
    }
}
