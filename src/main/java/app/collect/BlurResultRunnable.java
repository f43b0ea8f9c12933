package app.collect;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Runs on the UI thread: gives the root view the blurred wallpaper as its background, faded in
 * over the unblurred original.
 */
public final class BlurResultRunnable implements Runnable {
    /** The fade length, counted in frames as CrossfadeDrawable counts it. */
    private static final int FADE_FRAMES = 20;

    private final BlurHelper helper;
    private final Bitmap original;
    private final Drawable blurred;
    private final View rootView;

    public BlurResultRunnable(BlurHelper helper, Bitmap original, Drawable blurred, View rootView) {
        this.helper = helper;
        this.original = original;
        this.blurred = blurred;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        CrossfadeDrawable fade = new CrossfadeDrawable(
                new BitmapDrawable(helper.activity.getResources(), original), blurred);
        fade.duration = FADE_FRAMES;
        fade.state = 0;
        rootView.setBackgroundDrawable(fade);
    }
}
