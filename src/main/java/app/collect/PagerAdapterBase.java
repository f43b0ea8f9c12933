package app.collect;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose subclasses remove a page in destroyItem(container, object); the position
 * the pager passes is not needed for that.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem(container, object);
    }

    public abstract void destroyItem(ViewGroup container, Object object);
}
