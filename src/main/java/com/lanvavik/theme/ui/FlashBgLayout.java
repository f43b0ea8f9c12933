/*
 * Draws a sheen of two slanted translucent bars, a wide flash and a thin trail, at horizontal
 * position offsetX, fading as offsetX moves right. offsetX, phase, duration and animator are
 * package-visible, and nothing in this class changes offsetX.
 */
package com.lanvavik.theme.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 背景扫光动画
 *
 */
public class FlashBgLayout extends View{
    private Rect          flashRect;
    private Rect          trailRect;
    private Paint         paint;
    private int           flashWidth, trailWidth;
    ValueAnimator animator;
    int           duration     = 5000;
    int           offsetX      = 0;
    int           phase;
    private int           gap          = 4;

    public FlashBgLayout(Context context) {
        super(context);
        init(context);
    }

    public FlashBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(102,204, 204, 204));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Bar widths follow the screen, not the view: a 1080-pixel-wide screen gives a 36-pixel
        // flash and a 13-pixel trail, with the trail gap pixels to the flash's right.
        flashWidth = screenWidth / 30;
        trailWidth = screenWidth / 80;
    }
    /**
     * 停止动画
     */
    public final void stopAnimation() {
        // Only a started animator is torn down; its listeners are removed before cancel, then the
        // field is cleared.
        if (animator != null && animator.isStarted()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator=null;
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }
    @Override
    protected void onDraw(Canvas canvas) {
        // While offsetX is 0 nothing is drawn, so the bars stay hidden until offsetX is moved.
        if (offsetX == 0) {
            return;
        }
        flashRect = new Rect(offsetX, 0, offsetX + flashWidth, getHeight());
        trailRect = new Rect(offsetX + flashWidth + gap, 0, offsetX + flashWidth + gap + trailWidth, getHeight());
        // Alpha falls linearly with position: width 1080 and offsetX 540 give 255 - 137700/1080 =
        // 255 - 127 = 128.
        int    alpha  = 255 - offsetX * 255 / getWidth();
        paint.setAlpha(alpha);
        // Shears x by -0.4 times y before both rects are drawn, which slants both bars the same
        // way.
        canvas.skew(-0.4f, 0);
        canvas.drawRect(flashRect, paint);
        canvas.drawRect(trailRect, paint);
    }
    /**
     * 设置动画的闪光颜色
     */
    public void setFlashColor(int color){
        if (paint!=null){
            paint.setColor(color);
            invalidate();
        }
    }
}
