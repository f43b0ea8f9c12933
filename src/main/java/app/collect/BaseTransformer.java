package app.collect;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

@SuppressLint("NewApi")
public abstract class BaseTransformer {

	/**
	 * Computed once per process from the system display metrics. At width 1080 and density 2 this
	 * gives 1080 * 2^2 = 4320.
	 */
	private static final float basePage = (float) (Resources.getSystem().getDisplayMetrics().widthPixels * Math.pow(2, Resources.getSystem().getDisplayMetrics().density));
	/**
	 * The same metrics give 1080 * 2 = 2160.
	 */
	private static final float fixedPage = Resources.getSystem().getDisplayMetrics().widthPixels * Resources.getSystem().getDisplayMetrics().density;

	/**
	 * -1 marks a field as unset, so reset() and getCameraDistance() fall back to the screen-based
	 * values.
	 */
	private int mode = -1;
	protected float camera = -1f;
	protected float basePageXOffset = -1f;
	boolean hackForFirstPage = true;

	public BaseTransformer() { mode = 1; }

	/**
	 * Applies the transformation to a page.
	 * @param view The View that is currently being transformed.
	 * @param pos The current position of the View in relation to the center of the screen.
	 */
	public abstract void transformPage(View view, float pos, float pageXOffset, float pageYOffset);

	public final void reset(final View view) {
		view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setPivotX(0);
        view.setPivotY(0);

        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);

        view.setScaleX(1);
        view.setScaleY(1);
        // camera distance is applied once until the flag is set again
        if(hackForFirstPage) {
            hackForFirstPage = false;
            // Only on API levels above 15.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if(basePageXOffset != -1f) {
                    view.setCameraDistance(basePageXOffset);
                } else {
                    view.setCameraDistance(fixedPage);
                }
            }
        }
	}

	protected final float getCameraDistance() {
		if(camera != -1f) {
			return camera;
		} else {
			return basePage;
		}
	}
}
