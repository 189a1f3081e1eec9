// Stand-in for the AAR-only androidx.viewpager (not on this project's class path): only the members the SDK uses.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a ViewPager.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Adds the page at position to the container and returns its key.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Removes the page with the given key from the container.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }
}
