package com.lanvavik.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioLayout extends FrameLayout {

    /**
     * ratio is width divided by height.
     */
    private float ratio = 2.3225806f;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RatioLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The XML attribute overrides the default, and the default stays when it is absent.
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
        // 1073741824 is MeasureSpec.EXACTLY. With only the width fixed, height = width / ratio
        // rounded, so 720 / 2.3225806 + 0.5 gives 310.
        if (widthMode == 1073741824 && heightMode != 1073741824) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (((double) (((float) widthSize) / ratio)) + 0.5d), 1073741824);
        } else if (widthMode != 1073741824 && heightMode == 1073741824) {
            width = (int) (((double) (((float) heightSize) * ratio)) + 0.5d);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, 1073741824);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
