/*
 * Copies each animated float into the layout's progress and requests a redraw from any thread, but
 * only when both viewWidth and viewHeight are non-zero.
 */
package com.lanvavik.theme.ui;

import android.animation.ValueAnimator;

public final class DiffusionBgUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final DiffusionBgLayout layout;

    public DiffusionBgUpdateListener(DiffusionBgLayout diffusionBgLayout) {
        layout = diffusionBgLayout;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        layout.progress = (Float) animation.getAnimatedValue();
        if (layout.viewWidth != 0 && layout.viewHeight != 0) {
            layout.postInvalidate();
        }
    }
}
