/*
 * Renders each red-bag gift as a row showing its name plus a claim button, and forwards button
 * clicks to the base list adapter's item-click mechanism. appendData grows the list in place, and
 * processConvertView binds each row using view ids that ResIdMetaData resolves once per adapter.
 */
package com.obnofen.sdk.ui.redbag.pagegift.adapter;

import android.content.Context;
import android.view.View;

import com.obnofen.sdk.models.redbag.RedBagGiftBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.widget.HgViewHolder;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.List;

public class RedBagGiftAdapter extends HgBaseListAdapter<RedBagGiftBean> {
    private final ResIdMetaData resIdMetaData;

    public RedBagGiftAdapter(Context context) {
        super(context);
        resIdMetaData = new ResIdMetaData(context);
    }

    /**
     * Null or empty input returns early, so no pointless refresh is triggered; otherwise rows are
     * added after the existing ones.
     */
    public void appendData(List<RedBagGiftBean> data) {
        if (data == null || data.isEmpty()) return;
        getData().addAll(data);
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return ResourceHelper.getLayoutId(getContext(), "hg6kw_item_red_bag_gift");
    }

    @Override
    protected void processConvertView(final HgViewHolder viewHolder, final int position, final RedBagGiftBean itemData) {
        viewHolder.setText(resIdMetaData.getGiftNameTextViewId(), itemData.getGiftName());
        // The click reads the list at click time by the bound position rather than using itemData,
        // so it reports whatever item sits at that index when tapped.
        viewHolder.getView(resIdMetaData.getGetGiftTextViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(OnItemClickListener.ACTION_DEFAULT, v, position, getData().get(position));
            }
        });
    }

    /**
     * Looks up the two row view ids by name once, in the adapter constructor, so binding each row
     * does not repeat the lookup.
     */
    private static class ResIdMetaData {
        public int giftNameTextViewId;
        public int getGiftTextViewId;

        public ResIdMetaData(Context context) {
            this.giftNameTextViewId = ResourceHelper.getViewId(context, "giftNameTextView");
            this.getGiftTextViewId = ResourceHelper.getViewId(context, "getGiftTextView");
        }

        public int getGetGiftTextViewId() {
            return getGiftTextViewId;
        }

        public int getGiftNameTextViewId() {
            return giftNameTextViewId;
        }
    }
}
