/*
 * Abstract ViewPager page transformer base that adds no behaviour of its own.
 */
package app.collect;

import android.support.v4.view.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    public BasePageTransformer() { }
}
