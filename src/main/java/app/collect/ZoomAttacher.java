/*
 * Works with three matrices: baseMatrix fits the drawable into the padded view, zoomMatrix holds
 * the pinch scale plus the shifts that keep the image placed, and drawMatrix is their product
 * handed to the ImageView. The constructor makes itself the view's touch listener, so every event
 * feeds both the scale and the tap detector. update() must run once the view has a size and
 * whenever the drawable changes; until then baseMatrix is identity. Each pinch step goes through
 * scaleBy, which clamps, re-places and applies.
 */
package app.collect;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the drawable is first fitted into the view, a pinch then scales it
 * about the fingers' focus (between 1x and MAX_SCALE), and a single tap is reported to the
 * listener. The ImageView must use ScaleType.MATRIX.
 */
public class ZoomAttacher implements View.OnTouchListener {

    /**
     * Upper bound of the zoom on top of the fitted image; scaleBy fixes the lower bound at 1.
     */
    static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused on every getScale call.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private OnTapListener onTapListener;

    public interface OnTapListener {
        void onTap();
    }

    ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // While fingers pinch, the pager must not take the gesture for a swipe.
                        ViewParent parent = ZoomAttacher.this.imageView.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The factor is the change since the last onScale call, so scaleBy
                        // multiplies it onto the current zoom.
                        scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        tapDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (onTapListener != null) {
                            onTapListener.onTap();
                        }
                        return true;
                    }
                });
        imageView.setOnTouchListener(this);
    }

    void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    /**
     * Fits the drawable into the view again and drops any zoom. Called when the drawable or the
     * view size changes.
     */
    void update() {
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        // Without a drawable, a measured view or an intrinsic size (a ColorDrawable reports -1),
        // baseMatrix stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio: a 400x200 drawable in a 200x200 view scales by 0.5 to
            // 200x100 and moves down 50.
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * @return the zoom on top of the fitted image, 1 when not zoomed.
     */
    float getScale() {
        zoomMatrix.getValues(values);
        // The zoom scales X and Y equally, so MSCALE_X alone gives it; translations leave it
        // unchanged.
        return values[Matrix.MSCALE_X];
    }

    void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the product, not the factor: at 2.5 with factor 1.5 the target is 3.0, so the
        // step applied is 3.0/2.5 = 1.2. The scale never drops below 1, so the division is never
        // by zero.
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        // Scaling about the focus can shift the image off-centre or open a gap at an edge;
        // keepInView corrects that before drawing.
        keepInView();
        applyMatrix();
    }

    /**
     * Centres an image smaller than the view and keeps a larger one from leaving a gap at an edge.
     */
    private void keepInView() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the full transform to find where it sits in the view.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // The correction goes into zoomMatrix, so later pinches start from the corrected position.
        zoomMatrix.postTranslate(offset(rect.left, rect.right, getViewWidth()),
                offset(rect.top, rect.bottom, getViewHeight()));
    }

    private static float offset(float start, float end, float size) {
        // Fits: centre it. A width of 100 in 200 starting at 30 gives (200-100)/2-30 = 20, moving
        // it to start at 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private float getViewWidth() {
        // Padding is left out because ImageView draws the image matrix inside its padded content
        // area.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Once the fingers lift or the gesture is cancelled, the parent may intercept again,
        // ending the hold set in onScaleBegin.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Consuming every event keeps the view's own click handling from running; taps reach the
        // app only through OnTapListener.
        return true;
    }
}
