/*
 * Adapter view holder that inflates a row layout once, attaches itself to the row through the view
 * tag, and caches child lookups by id. get either creates a holder for a new row or recovers the
 * one stored in a recycled row's tag. The chained setters all go through getView.
 */
package com.obnofen.sdk.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HgViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    private View mConvertView;
    /**
     * Set only at construction, so a holder recovered by get keeps the position of the row it was
     * first created for.
     */
    private int mPosition;

    public HgViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mPosition = position;
        mConvertView.setTag(this);
    }

    public static HgViewHolder get(Context context, View convertView, ViewGroup parent,
                                   int layoutId, int position) {
        if (convertView == null) {
            return new HgViewHolder(context, parent, layoutId, position);
        }
        // Assumes a recycled view was created here, so its tag is a holder; layoutId and position
        // are ignored on this path.
        return (HgViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 通过viewId获取对应的控件，如果mViews中没有，则从convertView中获取并加入mViews
     */
    public <T extends View> T getView(int viewId) {

        View view = mViews.get(viewId);
        // A missing id stores null, and because the cache test is for null, that id is searched
        // again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast, so asking for the wrong type fails with ClassCastException where the
        // caller uses the result.
        return (T) view;
    }

    public int getVisibility(int viewId) {
        return getView(viewId).getVisibility();
    }

    /**
     * The setters return this so calls can chain, as in holder.setText(a, "x").setVisibility(b,
     * View.GONE).
     */
    public HgViewHolder setBackgroundResource(int viewId, int resourceId){
        getView(viewId).setBackgroundResource(resourceId);
        return this;
    }

    public HgViewHolder setImageResource(int viewId, int resourceId) {
        ((ImageView) getView(viewId)).setImageResource(resourceId);
        return this;
    }

    public HgViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public HgViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public HgViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
