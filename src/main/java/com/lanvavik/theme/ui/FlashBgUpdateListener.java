package com.lanvavik.theme.ui;

import android.animation.ValueAnimator;

final class FlashBgUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final FlashBgLayout layout;

    FlashBgUpdateListener(FlashBgLayout flashbglayout) {
        layout = flashbglayout;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        int i = ((Integer) valueanimator.getAnimatedValue()).intValue();
        // Each frame moves the bands to the animated x offset and asks for a redraw.
        layout.offsetX = i;
        layout.invalidate();
    }
}
