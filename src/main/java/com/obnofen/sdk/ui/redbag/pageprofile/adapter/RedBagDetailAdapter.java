/*
 * Fills the rows of a red bag detail list with the amount, the exchange time and a status label.
 * View ids are looked up by name once per adapter through ResIdMetaData, and one gray color is
 * resolved in the constructor. The status decides the label and whether an alert icon shows. Only
 * rejected rows show the icon, and tapping it reports the row through onItemClick with
 * ACTION_DEFAULT.
 */
package com.obnofen.sdk.ui.redbag.pageprofile.adapter;

import android.content.Context;
import android.view.View;

import com.obnofen.sdk.models.redbag.RedbagDetailBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.widget.HgViewHolder;
import com.zennerel.extension.common.utils.ResourceHelper;

public class RedBagDetailAdapter extends HgBaseListAdapter<RedbagDetailBean> {

    /**
     * Resolved once in the constructor; all three status branches paint the label with it.
     */
    private int colorGray;

    /**
     * Holds the row view ids so that the name lookups happen once per adapter and not again for
     * every bound row.
     */
    private static class ResIdMetaData {

        public int amountTextViewId;
        public int redbagStatusTextViewId;
        public int alertImageViewId;

        public int exchangeTimeTextViewId;

        public ResIdMetaData(Context context) {
            amountTextViewId = ResourceHelper.getViewId(context, "tv_amount");
            redbagStatusTextViewId = ResourceHelper.getViewId(context, "tv_red_bag_status");
            alertImageViewId = ResourceHelper.getViewId(context, "iv_alert");
            exchangeTimeTextViewId = ResourceHelper.getViewId(context, "tv_exchange_time");
        }

        public int getAlertImageViewId() {
            return alertImageViewId;
        }

        public int getAmountTextViewId() {
            return amountTextViewId;
        }

        public int getExchangeTimeTextViewId() {
            return exchangeTimeTextViewId;
        }

        public int getRedbagStatusTextViewId() {
            return redbagStatusTextViewId;
        }
    }

    private final ResIdMetaData mResIdMetaData;

    public RedBagDetailAdapter(Context context) {
        super(context);
        mResIdMetaData = new ResIdMetaData(context);
        this.colorGray = ResourceHelper.getColor(context, "hg6kw_gray_9");
    }

    @Override
    protected int getItemLayoutId(int position) {
        return ResourceHelper.getLayoutId(getContext(),"hg6kw_item_red_bag_detail");
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected void processConvertView(HgViewHolder holder, final int position, final RedbagDetailBean item) {
        holder.setText(mResIdMetaData.getAmountTextViewId(), item.getAmount());
        // Reads the field directly; it holds the same id that getExchangeTimeTextViewId returns.
        holder.setText(mResIdMetaData.exchangeTimeTextViewId, item.getExchangeTime());
        int redbagStatus = item.getRedbagStatus();

        // Every branch sets the icon visibility and the label itself, because a convert view can
        // be reused: a row that was once rejected would otherwise keep showing its icon.
        if(redbagStatus == RedbagDetailBean.STATUS_PASSED) {
            holder.setVisibility(mResIdMetaData.getAlertImageViewId(), View.INVISIBLE);
            holder.setText(mResIdMetaData.getRedbagStatusTextViewId(),"成功");
            holder.setTextColor(mResIdMetaData.getRedbagStatusTextViewId(), colorGray);

        } else if(redbagStatus == RedbagDetailBean.STATUS_REJECTED) {
            holder.setText(mResIdMetaData.getRedbagStatusTextViewId(),"失败");
            holder.setTextColor(mResIdMetaData.getRedbagStatusTextViewId(), colorGray);
            holder.setVisibility(mResIdMetaData.getAlertImageViewId(), View.VISIBLE);
            // The listener is set only in this branch; position and item are final so the
            // anonymous listener can capture them for the onItemClick call.
            holder.getView(mResIdMetaData.getAlertImageViewId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(OnItemClickListener.ACTION_DEFAULT, view, position, item);
                }
            });
        }else {
            // Any status other than passed or rejected, including values this adapter does not
            // know, shows the in-review label with no icon.
            holder.setVisibility(mResIdMetaData.getAlertImageViewId(), View.INVISIBLE);
            holder.setText(mResIdMetaData.getRedbagStatusTextViewId(),"审核中");
            holder.setTextColor(mResIdMetaData.getRedbagStatusTextViewId(), colorGray);
        }
    }
}
