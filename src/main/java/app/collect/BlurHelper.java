package app.collect;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Ties the wallpaper blur of a screen to its activity: BlurTask reads the wallpaper for it and
 * BlurResultRunnable shows the result on it.
 */
public final class BlurHelper {
    public final Activity activity;

    public BlurHelper(Activity activity) {
        this.activity = activity;
    }

    public interface BlurListener {
        /** Called off the UI thread with a mutable copy of the wallpaper. */
        void onBlurred(Bitmap blur);
    }
}
