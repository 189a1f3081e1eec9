/*
 * Shows exchange amounts as a list in which at most one entry is selected. Each row formats its
 * amount with the hg6kw_template_price string and shows a select or unselect image taken from the
 * item's selected flag. A tap on a row first reports it through onItemClick with ACTION_DEFAULT,
 * then makes that row the only selected one and refreshes the list. The selection state lives on
 * the beans in getData, so the adapter keeps no selected index of its own.
 */
package com.obnofen.sdk.ui.redbag.pageprofile.adapter;

import android.content.Context;
import android.view.View;

import com.obnofen.sdk.models.redbag.RedBagExchangeBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.widget.HgViewHolder;
import com.zennerel.extension.common.utils.ResourceHelper;

public class RedBagExchangeAdapter extends HgBaseListAdapter<RedBagExchangeBean> {

    private static class ResIdMetaData {

        public int amountTextViewId;
        public int selectImageViewId;

        public ResIdMetaData(Context context) {
            amountTextViewId = ResourceHelper.getViewId(context, "amountTextView");
            selectImageViewId = ResourceHelper.getViewId(context, "selectImageView");
        }

        public int getAmountTextViewId() {
            return amountTextViewId;
        }

        public int getSelectImageViewId() {
            return selectImageViewId;
        }
    }

    private final ResIdMetaData mResIdMetaData;

    public RedBagExchangeAdapter(Context context) {
        super(context);
        mResIdMetaData = new ResIdMetaData(context);
    }

    /**
     * Turns the selected flag into one of two drawable ids, which are looked up by name on each
     * call.
     */
    private int getSelectImageViewBackground(boolean selected) {
        return selected
                ? ResourceHelper.getDrawableId(getContext(),"hg6kw_red_bag_select")
                : ResourceHelper.getDrawableId(getContext(),"hg6kw_red_bag_unselect");
    }

    @Override
    protected int getItemLayoutId(int position) {
        return ResourceHelper.getLayoutId(getContext(),"hg6kw_item_red_bag_exchange");
    }

    @Override
    protected void processConvertView(HgViewHolder holder, final int position, final RedBagExchangeBean item) {
        holder.setText(mResIdMetaData.getAmountTextViewId(), String.format(ResourceHelper.getString(getContext(), "hg6kw_template_price"), item.getAmount()));
        holder.setImageResource(mResIdMetaData.getSelectImageViewId(), getSelectImageViewBackground(item.isSelected()));
        // The listener is put on the whole row view, so a tap anywhere on the row selects it.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onItemClick runs before the selection update, so a listener there still sees the
                // selection as it was before this tap.
                onItemClick(OnItemClickListener.ACTION_DEFAULT, v, position, item);
                updateRedBagSelectStatus(position, true);
            }
        });
    }

    /**
     * Clears every bean and then sets only the given position, so passing false leaves nothing
     * selected; position must be a valid index into getData.
     */
    public void updateRedBagSelectStatus(int position, boolean selected) {
        // 全部取消选择
        for (RedBagExchangeBean redBagExchangeBean : getData()) {
            redBagExchangeBean.setSelect(false);
        }

        getData().get(position).setSelect(selected);
        // Rebinds all rows, so each row's image is taken again from its updated flag.
        notifyDataSetChanged();
    }
}
