package app.collect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with a pinch and reports a single tap.
 */
public class ZoomImageView extends ImageView {

    private final ZoomAttacher attacher;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        attacher = new ZoomAttacher(this);
    }

    public void setOnPhotoTapListener(ZoomAttacher.OnTapListener listener) {
        attacher.setOnTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }
}
