/*
 * Passes each visible page to a RotateYTransformer with its measured size and negated position,
 * and resets pages further than one page away.
 */
package app.collect;

import android.view.View;

public final class ViewPagerTransformer extends BasePageTransformer {
    private BaseTransformer transformer = null;

    public ViewPagerTransformer() {
        super();
        transformer = new RotateYTransformer();
    }

    @Override
	public final void transformPage(View page, float position) {
    	float viewWidth = page.getMeasuredWidth();
		float viewHeight = page.getMeasuredHeight();

    	if(!(position != 0 && Math.abs(position) > 1)) {
			transformer.transformPage(page, -position, viewWidth, viewHeight);
			// Re-arms the flag so that the next reset() applies the camera distance again.
			transformer.hackForFirstPage = true;
		} else {
			// Page is not visible
			transformer.reset(page);
		}
	}
}
