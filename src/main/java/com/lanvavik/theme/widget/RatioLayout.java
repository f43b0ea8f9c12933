/*
 * Frame layout that derives one dimension from the other through a width-to-height ratio when the
 * parent fixes only one of them. The ratio comes from an XML attribute or setRatio, and onMeasure
 * applies it before the normal frame measurement.
 */
package com.lanvavik.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioLayout extends FrameLayout {

    /**
     * Width divided by height, used when no attribute overrides it.
     */
    private float ratio = 2.3225806f;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RatioLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Reads the ratio attribute in the given namespace, keeping the default when absent;
        // attributeSet is dereferenced, so it must not be null here.
        ratio = attributeSet.getAttributeFloatValue("http://schemas.android.com/zx", "ratio", ratio);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        // With only the width fixed, height = width / ratio rounded, so 720 / 2.3225806 + 0.5
        // gives 310.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / ratio + 0.5d), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // With only the height fixed the width follows, e.g. 310 * 2.3225806 + 0.5 gives 720.
            width = (int) (heightSize * ratio + 0.5d);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        // When both or neither dimension is exact, the specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        // Takes effect on the next measure pass, since no layout request is made here.
        this.ratio = ratio;
    }
}
