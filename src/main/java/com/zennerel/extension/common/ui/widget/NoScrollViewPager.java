/*
 * A ViewPager that can ignore touch while still changing pages from code; a single flag gates both
 * touch entry points.
 */
package com.zennerel.extension.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean pageScrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageScrollEnabled(boolean enabled) {
        pageScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is off, the pager never intercepts, so children get every touch and the
        // pager never starts a drag; setCurrentItem is not affected.
        return pageScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageScrollEnabled && super.onTouchEvent(ev);
    }
}
