/*
 * Draws second, either fully opaque or fading in over first. Both children share this drawable's
 * bounds, and second supplies every reported size. A caller starts a fade by setting state to 0
 * along with duration and elapsed; each draw then advances the fade by one step and invalidates
 * itself, so duration counts frames rather than time. Alpha and colour filter requests on this
 * drawable are ignored.
 */
package app.collect;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class CrossfadeDrawable extends Drawable {
    private Drawable first;
    private Drawable second;
    /**
     * 0 means started, 1 fading, 2 idle or done; the default means no fade runs until a caller
     * sets 0.
     */
    public int state = 2; /*idle*/
    public int duration;
    public int elapsed;

    public CrossfadeDrawable(Drawable d1, Drawable d2) {
        first = d1;
        second = d2;
    }


    @Override
    public int getIntrinsicWidth() {
        return second.getIntrinsicWidth();
    }

    @Override
    public int getMinimumWidth() {
        return second.getMinimumWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return second.getIntrinsicHeight();
    }

    @Override
    public int getMinimumHeight() {
        return second.getMinimumHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        int alpha = 0;
        boolean haveAlpha = true;
        switch (state) {
            // On this first frame alpha stays 0, so first is drawn with second fully transparent.
            case 0: /*started, but not animating yet*/
                state = 1; /*start animating*/
                break;
            case 1: /*animating*/
                if (elapsed < duration) {
                    // Linear ramp, e.g. elapsed 5 of duration 10 gives alpha 127.
                    alpha = (int) ((float) elapsed / (float) duration * 255.0f);
                    elapsed++;
                    break;
                }
                // Falls through on purpose, so the final frame draws second opaque and stops
                // invalidating.
                state = 2; /*done*/
            default: /*idle or done*/
                haveAlpha = false;
                break;
        }

        if (haveAlpha) {
            first.draw(canvas);
            second.setAlpha(alpha);
            second.draw(canvas);
            // keep redrawing until the fade is done
            invalidateSelf();
        } else {
            second.setAlpha(255); /*set alpha to fully opaque*/
            second.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        first.setBounds(bounds);
        second.setBounds(bounds);
    }
}
