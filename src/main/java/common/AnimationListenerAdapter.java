package common;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose methods do nothing, so subclasses override only what they
 * need.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
