// Stand-in for the AAR-only androidx.viewpager (not on this project's class path): only the members the SDK uses.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time: the current page is instantiated into this view and the
 * previous one destroyed. No swiping or scroll animation.
 */
public class ViewPager extends FrameLayout {

    private PagerAdapter mAdapter;
    private int mCurItem;
    /**
     * Key of the page now shown, null when none.
     */
    private Object mCurObject;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        destroyCurrentPage();
        mAdapter = adapter;
        mCurItem = 0;
        showPage(0);
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null || (item == mCurItem && mCurObject != null)) {
            return;
        }
        showPage(item);
    }

    private void showPage(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        destroyCurrentPage();
        mCurItem = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Only the current page is instantiated here, whereas the real ViewPager also keeps
        // neighbouring pages and calls startUpdate and finishUpdate around each change.
        mCurObject = mAdapter.instantiateItem(this, mCurItem);
    }

    private void destroyCurrentPage() {
        if (mAdapter != null && mCurObject != null) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
        }
        mCurObject = null;
    }
}
