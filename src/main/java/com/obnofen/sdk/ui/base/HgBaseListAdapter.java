/*
 * Generic ListView adapter that holds a data list and a click listener, leaving row layout and
 * binding to subclasses. getView gets a recycled or new HgViewHolder for the layout from
 * getItemLayoutId(position). It then passes the holder and item to processConvertView and returns
 * the holder's view. Subclasses report row clicks through onItemClick with one of the ACTION_
 * constants, and onItemClick forwards them to the listener if one is set. The context is held
 * weakly, so getContext can return null once the context has been collected.
 */
package com.obnofen.sdk.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnofen.sdk.ui.widget.HgViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class HgBaseListAdapter<T> extends BaseAdapter {

    protected OnItemClickListener<T> itemClickListener;
    /**
     * Holding the context weakly keeps the adapter from keeping an activity alive; callers of
     * getContext must allow for null.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * 默认的Item点击事件类型
     */
    public interface OnItemClickListener<T> {
        /**
         * 默认点击事件类型
         */
        int ACTION_DEFAULT = 0;
        /**
         * 删除的点击事件类型
         */
        int ACTION_DELETE = 1;
        /**
         * 回顾的点击事件类型
         */
        int ACTION_REVIEW = 2;

        /**
         * 添加的点击事件
         */
        int ACTION_ADD = 3;

        /**
         * 选中的点击事件
         */
        int ACTION_SELECT = 4;

        /**
         * 列表项切换点击事件
         *
         * @param view      切换控件View
         * @param index     项目下标
         * @param actionType 切换类型
         * @param item      数据源数据
         */
        void onItemClick(int actionType, View view, int index, T item);
    }

    /**
     * Stored as given by setData, which does not call notifyDataSetChanged, so callers refresh the
     * list themselves.
     */
    private List<T> mData;

    public HgBaseListAdapter(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    protected Context getContext() {
        return mContextRef.get();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a new adapter shows no rows until setData is called.
        return mData == null ? 0 : mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public T getItem(int position) {
        if (mData == null) {
            return null;
        }

        // An index outside the list makes List.get throw; ListView only asks for positions below
        // getCount.
        return mData.get(position);
    }

    public OnItemClickListener<T> getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    protected abstract int getItemLayoutId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The layout id is taken per position, so subclasses can vary row layouts; HgViewHolder
        // decides whether convertView is reused.
        HgViewHolder holder = HgViewHolder.get(getContext(), convertView, parent, getItemLayoutId(position), position);
        processConvertView(holder, position, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Item点击监听处理
     *
     * @param index     项目列表position位置
     * @param view      切换控件View
     * @param actionType 切换类型
     * @param item      数据源数据
     */
    protected void onItemClick(int actionType, View view, int index, T item) {
        // Clicks are silently dropped when no listener has been set.
        if (getItemClickListener() == null) {
            return;
        }

        getItemClickListener().onItemClick(actionType, view, index, item);
    }
    /**
     * 获取单行布局处理
     *
     * @param holder 单行布局的ViewHolder
     * @param index  项目下标
     * @param item   数据源数据
     */
    protected abstract void processConvertView(HgViewHolder holder, int index, T item);

    public void setData(List<T> data) {
        mData = data;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
