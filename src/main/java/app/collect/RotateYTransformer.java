/*
 * Turns a page about its Y axis by -90 degrees per unit of position, so 0.5 gives -45. It pivots
 * on the left edge for negative positions and at scrollXOffset otherwise. It resets every other
 * transform before applying the camera distance.
 */
package app.collect;

import android.view.View;

public final class RotateYTransformer extends BaseTransformer {

	@Override
	public final void transformPage(View view, float position, float scrollXOffset,
			float scrollYOffset
	) {
		float rotate = -90 * position;

		view.setPivotX(position < 0f ? 0f : scrollXOffset);
        view.setPivotY(scrollYOffset / 2f);
        view.setRotationY(rotate);
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationX(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setCameraDistance(getCameraDistance());
	}

}
