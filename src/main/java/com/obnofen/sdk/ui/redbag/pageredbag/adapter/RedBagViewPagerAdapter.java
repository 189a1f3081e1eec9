/*
 * Shows a fixed list of prebuilt views as ViewPager pages, one per list entry. Each page's key
 * object is the view itself, so isViewFromObject compares identity. instantiateItem attaches the
 * view at a position, and destroyItem detaches the view at that position.
 */
package com.obnofen.sdk.ui.redbag.pageredbag.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class RedBagViewPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public RedBagViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }
}
