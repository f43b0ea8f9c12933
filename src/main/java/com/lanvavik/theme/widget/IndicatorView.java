/*
 * Row of dot views for a paged display in which one dot is shown at a time. setCount rebuilds the
 * children and selects the first; setIndicatorSelected then animates the switch from the current
 * dot to the new one, tracking both indexes in fields. Indexes passed in must be below the child
 * count set by setCount.
 */
package com.lanvavik.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AnimationListenerAdapter;
import app.collect.ResourceIds;

/**
 * 指示器
 */
public class IndicatorView extends LinearLayout {

    /**
     * Stored by setCount but not read elsewhere in this class.
     */
    private int count;
    private int previousIndex = -1, selectedIndex;
    private ResourceIds resourceLoader;

    public IndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resourceLoader = ResourceIds.getInstance(context);
    }

    /**
     * 设置需要绘制的圆点个数
     *
     * @param count 需要绘制的圆点个数
     */
    public void setCount(int count) {
        this.count = count;

        // Old dots are removed first, so repeated calls replace the row rather than append to it.
        removeAllViews();

        for (int i = 0; i < count; i++) {
            final View v = LayoutInflater.from(getContext()).inflate(resourceLoader.getLayoutId("indictor_dot_view"), null);
            TextView dot = v.findViewById(resourceLoader.getViewId("TextView_dot"));
            dot.setVisibility(View.INVISIBLE);
            addView(v);
        }

        // With a count of 0 no dot is shown and selectedIndex keeps its previous value.
        if (getChildCount() > 0) {
            View dot = getChildAt(0).findViewById(resourceLoader.getViewId("TextView_dot"));
            dot.setVisibility(View.VISIBLE);
            selectedIndex = 0;
        }
    }

    /**
     * 设置选中
     *
     * @param i 选中位置
     */
    public void setIndicatorSelected(int i) {
        // Selecting the current index does nothing; e.g. moving from 0 to 2 shrinks dot 0 about
        // its centre over 100 ms, hides it when that ends, and grows dot 2 from nothing over 200
        // ms.
        if (selectedIndex != i) {
            previousIndex = selectedIndex;
            selectedIndex = i;
            final View previous = getChildAt(previousIndex).findViewById(resourceLoader.getViewId("TextView_dot"));
            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(100);
            sa.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only after the shrink finishes so the animation stays visible.
                    previous.setVisibility(View.INVISIBLE);
                }
            });
            previous.startAnimation(sa);

            final View current = getChildAt(selectedIndex).findViewById(resourceLoader.getViewId("TextView_dot"));
            // Made visible before its grow animation starts, since dots stay invisible until
            // selected.
            current.setVisibility(View.VISIBLE);
            ScaleAnimation sa2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa2.setDuration(200);
            current.startAnimation(sa2);
        }
    }

}
