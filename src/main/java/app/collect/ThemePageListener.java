package app.collect;

import android.support.v4.view.ViewPager;

/**
 * Page-change callbacks that ignore every event. b is final, so subclasses cannot override it.
 */
public class ThemePageListener implements ViewPager.e {

    @Override
    public void a(int position) {

    }

    @Override
    public final void b(int value) {

    }
}
