/*
 * Copies each animated integer into the flash layout's offsetX and invalidates it, so the layout
 * redraws at that offset every frame.
 */
package com.lanvavik.theme.ui;

import android.animation.ValueAnimator;

final class FlashBgUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final FlashBgLayout layout;

    FlashBgUpdateListener(FlashBgLayout flashBgLayout) {
        layout = flashBgLayout;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; any other value type fails this cast.
        layout.offsetX = (Integer) animation.getAnimatedValue();
        layout.invalidate();
    }
}
