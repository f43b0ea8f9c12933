package app.collect;

import android.support.v4.view.ViewPager;

/**
 * Page-change callbacks that ignore every event. onPageScrollStateChanged is final, so subclasses
 * cannot override it.
 */
public class ThemePageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public final void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
