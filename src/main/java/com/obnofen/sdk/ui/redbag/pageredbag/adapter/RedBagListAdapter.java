/*
 * Binds red bag items to list rows: each row shows the item's award and description, then styles
 * its icon, status label and deadline view by the item's status code. View ids are resolved by
 * name once, in ResIdMetaData at construction, and every later bind reuses them. Only a
 * to-be-finished row keeps the deadline view visible, and the bind step then fills it from the
 * item's deadline. That text is computed at bind time, so it shows the time left when the row was
 * last drawn. setRedBagStatusReceived marks one item received and asks the list to redraw, which
 * restyles that row.
 */
package com.obnofen.sdk.ui.redbag.pageredbag.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.models.redbag.RedBagBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.widget.HgViewHolder;
import com.zennerel.extension.common.utils.Logger;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.List;

public class RedBagListAdapter extends HgBaseListAdapter<RedBagBean> {

    /**
     * Built once in the constructor so row binding never repeats the by-name id lookups.
     */
    private final ResIdMetaData resIdMetaData;

    public RedBagListAdapter(Activity context) {
        super(context);

        this.resIdMetaData = new ResIdMetaData(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // Every position uses the same row layout, resolved by name on each call.
        return ResourceHelper.getLayoutId(getContext(), "hg6kw_item_red_bag");
    }

    @Override
    protected void processConvertView(final HgViewHolder holder, final int position, final RedBagBean item) {
        holder.setText(resIdMetaData.getAwardTextViewId(), item.getAward());
        holder.setText(resIdMetaData.getRedBagDescTextViewId(), item.getRedBagDesc());

        // Status codes: 0 to be finished, 1 received, 2 ready to receive, 3 expired, 4 out of
        // stock. Any other value leaves the status views as they are. A recycled row drops the
        // click handler of the item it showed before.
        holder.getView(resIdMetaData.getRedBagStatusTextViewId()).setOnClickListener(null);
        // There is no default branch, and the out-of-stock branch calls an empty method, so
        // neither changes the status views.
        switch (item.getStatus()) {
            case RedBagBean.RED_BAG_STATUS_TO_BE_FINISHED:
                redBagToBeFinished(holder);
                break;
            case RedBagBean.RED_BAG_STATUS_RECEIVED:
                redBagReceived(holder);
                break;
            case RedBagBean.RED_BAG_STATUS_TO_RECEIVE:
                redBagToReceive(holder);
                // Only a ready-to-receive row gets a click handler; it passes the bound position
                // and item to onItemClick with ACTION_DEFAULT.
                holder.getView(resIdMetaData.getRedBagStatusTextViewId()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("OnItem click ### " + item);
                        onItemClick(OnItemClickListener.ACTION_DEFAULT, v, position, item);
                    }
                });
                break;
            case RedBagBean.RED_BAG_STATUS_OUT_OF_STOCK:
                redBagOutOfStock(holder);
                break;
            case RedBagBean.RED_BAG_STATUS_EXPIRED:
                redBagExpired(holder);
                break;
        }

        // This depends on the switch running first, because only redBagToBeFinished makes the
        // deadline view visible. The other handled statuses hide it, so they skip the countdown.
        if (holder.getVisibility(resIdMetaData.getDeadLineTextTextViewId()) == View.VISIBLE) {
            setRedBagDeadLineStatus(holder, item);
        }
    }

    @Deprecated
    private void redBagOutOfStock(HgViewHolder holder) {
    }

    /**
     * Besides the expired status, setRedBagDeadLineStatus also calls this when a to-be-finished
     * deadline has passed, so that row looks expired while its status code is unchanged.
     */
    private void redBagExpired(HgViewHolder holder) {
        holder.setImageResource(resIdMetaData.getRedBagIconImageViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_pic_red_bag"));
        holder.setTextColor(resIdMetaData.redBagStatusTextViewId, ResourceHelper.getColor(getContext(), "hg6kw_white"));
        holder.setText(resIdMetaData.redBagStatusTextViewId, ResourceHelper.getString(getContext(), "hg6kw_red_bag_expired"));
        holder.setBackgroundResource(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_bg_rc_solid_gray_d_20"));
        holder.setVisibility(resIdMetaData.getDeadLineTextTextViewId(), View.GONE);
    }

    private void redBagToReceive(HgViewHolder holder) {
        holder.setImageResource(resIdMetaData.getRedBagIconImageViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_pic_red_bag"));
        holder.setTextColor(resIdMetaData.redBagStatusTextViewId, ResourceHelper.getColor(getContext(), "hg6kw_white"));
        holder.setText(resIdMetaData.redBagStatusTextViewId, ResourceHelper.getString(getContext(), "hg6kw_red_bag_to_receive"));
        holder.setBackgroundResource(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_bg_rc_solid_red2_15"));
        holder.setVisibility(resIdMetaData.getDeadLineTextTextViewId(), View.GONE);
    }

    private void redBagReceived(HgViewHolder holder) {
        holder.setImageResource(resIdMetaData.getRedBagIconImageViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_pic_red_bag_received"));
        holder.setTextColor(resIdMetaData.redBagStatusTextViewId, ResourceHelper.getColor(getContext(), "hg6kw_gray_d"));
        holder.setText(resIdMetaData.redBagStatusTextViewId, ResourceHelper.getString(getContext(), "hg6kw_red_bag_received"));
        holder.setBackgroundResource(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_bg_rcc_solid_gray_c_15"));
        holder.setVisibility(resIdMetaData.getDeadLineTextTextViewId(), View.GONE);
    }

    /**
     * This is the only styling that shows the deadline view, which lets processConvertView go on
     * to fill in the countdown.
     */
    private void redBagToBeFinished(HgViewHolder holder) {
        holder.setImageResource(resIdMetaData.getRedBagIconImageViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_pic_red_bag"));
        holder.setText(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getString(getContext(), "hg6kw_red_bag_to_be_finish"));
        holder.setTextColor(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getColor(getContext(), "hg6kw_red2"));
        holder.setBackgroundResource(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_bg_rcc_solid_red2_15"));
        holder.setVisibility(resIdMetaData.getDeadLineTextTextViewId(), View.VISIBLE);
    }

    /**
     * Same styling as redBagToBeFinished but with the deadline view hidden. It is used when a day
     * or more remains.
     */
    private void redBagToBeFinishedWithoutCountDown(HgViewHolder holder) {
        holder.setImageResource(resIdMetaData.getRedBagIconImageViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_pic_red_bag"));
        holder.setText(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getString(getContext(), "hg6kw_red_bag_to_be_finish"));
        holder.setTextColor(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getColor(getContext(), "hg6kw_red2"));
        holder.setBackgroundResource(resIdMetaData.getRedBagStatusTextViewId(), ResourceHelper.getDrawableId(getContext(), "hg6kw_bg_rcc_solid_red2_15"));
        holder.setVisibility(resIdMetaData.getDeadLineTextTextViewId(), View.GONE);
    }

    /**
     * The row gets one of three results: expired styling when no whole second is left, no
     * countdown when a day or more is left, otherwise an H:MM:SS countdown.
     */
    private void setRedBagDeadLineStatus(HgViewHolder holder, RedBagBean bean) {
        // The deadline is in seconds and is scaled to milliseconds to compare with the clock. The
        // difference is then divided back to whole seconds, truncating toward zero, so 999 ms left
        // gives 0 and the row is styled as expired.
        long interval = (bean.getDeadLineTime() * 1000L - System.currentTimeMillis()) / 1000L;

        if (interval <= 0) {
            redBagExpired(holder);
            return;
        }

        // Splits the seconds left into seconds, minutes, hours and days. For example, 3725 gives 5
        // s, then 62 gives 2 min, then 1 gives 1 h and 0 days.
        long seconds = interval % 60;
        interval = interval / 60;
        long minutes = interval % 60;
        interval = interval / 60;
        long hours = interval % 24;
        interval = interval / 24;
        long days = interval;

        if (days > 0) {
            redBagToBeFinishedWithoutCountDown(holder);
            return;
        }

        TextView tv = holder.getView(resIdMetaData.getDeadLineTextTextViewId());
        // 3725 seconds left is shown as "1:02:05". Hours are not zero-padded, and they never
        // exceed 23 because a day or more returned earlier.
        tv.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
    }

    /**
     * Holds the row's view ids, looked up by resource name with the adapter's context.
     */
    private static class ResIdMetaData {

        private final int redBagIconImageViewId;
        private final int awardTextViewId;
        private final int redBagDescTextViewId;
        private final int redBagStatusTextViewId;
        private final int deadLineTextTextViewId;

        public ResIdMetaData(Context context) {
            redBagIconImageViewId = ResourceHelper.getViewId(context, "redBagIconImageView");
            awardTextViewId = ResourceHelper.getViewId(context, "awardTextView");
            redBagDescTextViewId = ResourceHelper.getViewId(context, "redBagDescTextView");
            redBagStatusTextViewId = ResourceHelper.getViewId(context, "redBagStatusTextView");
            deadLineTextTextViewId = ResourceHelper.getViewId(context, "deadLineTextTextView");
        }

        public int getRedBagIconImageViewId() {
            return redBagIconImageViewId;
        }

        public int getAwardTextViewId() {
            return awardTextViewId;
        }

        public int getRedBagDescTextViewId() {
            return redBagDescTextViewId;
        }

        public int getRedBagStatusTextViewId() {
            return redBagStatusTextViewId;
        }

        public int getDeadLineTextTextViewId() {
            return deadLineTextTextViewId;
        }
    }

    private ListView mListView;

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    /**
     * Positions outside the data, and calls on an empty list, are ignored. Otherwise the item's
     * status is set to received, and the redraw restyles its row and drops its click handler.
     */
    public void setRedBagStatusReceived(int position) {
        List<RedBagBean> datas = getData();
        if (!datas.isEmpty() && position >= 0 && position < datas.size()) {
            datas.get(position).setStatus(RedBagBean.RED_BAG_STATUS_RECEIVED);
            notifyDataSetChanged();
        }
    }

}
