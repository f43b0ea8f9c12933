/*
 * Draws a white filled circle centred on viewWidth and viewHeight that shrinks and fades in as
 * progress goes from 0 to 1. DiffusionBgUpdateListener writes progress from an animator and
 * triggers the redraw.
 */
package com.lanvavik.theme.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形扩散背景动画
 *
 */
public class DiffusionBgLayout extends View{
    private Paint      paint;
    public ValueAnimator  animator;
    public int            viewWidth;
    public int            viewHeight;
    public float          radius;
    float         progress;//动画进度

    public DiffusionBgLayout(Context context) {
        this(context, null);
    }

    public DiffusionBgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiffusionBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint= new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With radius 300, progress 0 gives 100 + 200 = 300, progress 0.5 gives 100 + 100 = 200,
        // and progress 1 gives 100, a third of the full radius.
        float r=radius/3+radius*2.0f*(1.0f-progress)/3;//半径随动画进度缩小
        // Alpha runs from 0 to 51 out of 255; it is set on every draw, so it replaces the alpha of
        // any colour passed to setColor.
        paint.setAlpha((int) (progress*51.0f));
        canvas.drawCircle(viewWidth /2, viewHeight /2,r,paint);
    }
    /**
     * 设置圆形颜色
     */
    public void setColor(int color){
        if (paint!=null){
            paint.setColor(color);
            invalidate();
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the laid-out width, divided as an int before widening to float, so a 601-pixel-wide
        // view gives 300.
        radius  = (right-left)/2;
    }

}
