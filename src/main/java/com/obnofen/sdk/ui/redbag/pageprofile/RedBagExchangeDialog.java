/*
 * Lets the user pick one exchange amount from a grid and submit it for conversion against the
 * current red-bag balance. Before the dialog builds its content, the caller supplies the config
 * list, the balance, the maximum-balance text and the daily-times text through the setters.
 * initData formats the two texts into the description and preselects the first config entry. A
 * grid tap only records the choice. Confirm validates the choice locally and, if it passes, shows
 * loading and hands the amount string to the presenter, whose callbacks either toast the error or
 * close the dialog and post a profile-refresh event.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.redbag.RedBagExchangeBean;
import com.obnofen.sdk.ui.base.HgBaseListAdapter;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.obnofen.sdk.ui.redbag.pageprofile.adapter.RedBagExchangeAdapter;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.events.HgEventBus;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;

import java.util.List;

public class RedBagExchangeDialog extends BaseDialog implements RedBagContract.RedBagExchangeView, HgBaseListAdapter.OnItemClickListener<RedBagExchangeBean> {

    private RedBagContract.Presenter mPresenter;
    private TextView titleTextView, contentTextView, confirmTextView;
    private ImageView closeImageView;
    private GridView redBagGridView;
    private RedBagExchangeAdapter redBagExchangeAdapter;
    /**
     * Supplied by setExchangeConfigList; it must hold at least one entry before initData, because
     * get(0) becomes the default selection.
     */
    private List<RedBagExchangeBean> exchangeConfigList;
    /**
     * Starts as the first config entry and is replaced on each grid tap; nothing resets it to
     * null.
     */
    private RedBagExchangeBean selectedExchangeRedBag;
    /**
     * Compared with the parsed amount in exchangeRedBag; it stays 0 unless setRedBagBalance is
     * called.
     */
    private float redBagBalance;
    private String maxExchangeBalance, exchangeTimeEveryDay;

    public RedBagExchangeDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            UiManager.getInstance().dismissRedBagExchangeDialog();
        } else if (v == confirmTextView) {
            exchangeRedBag();
        }
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_exchange");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        contentTextView = findViewById(loadId("contentTextView"));
        confirmTextView = findViewById(loadId("tv_confirm"));
        redBagGridView = findViewById(loadId("gridview_red_bag"));

        closeImageView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText(getString("hg6kw_red_bag_exchange"));
        // The template takes two string arguments in this order: maximum balance, then daily
        // times; a setter that was never called yields the text "null" in its place.
        contentTextView.setText(String.format(getString("hg6kw_template_red_bag_exchange"), maxExchangeBalance, exchangeTimeEveryDay));
        selectedExchangeRedBag = exchangeConfigList.get(0);

        redBagExchangeAdapter = new RedBagExchangeAdapter(mActivity);
        redBagExchangeAdapter.setData(exchangeConfigList);
        redBagExchangeAdapter.setItemClickListener(this);

        // A transparent selector stops the GridView from drawing its default press/selection
        // highlight over the cells.
        redBagGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        redBagGridView.setAdapter(redBagExchangeAdapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mPresenter = null;
    }

    @Override
    public void setPresenter(RedBagContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void exchangeRedBagFailure(String message) {
        hideLoading();

        showToast(message);
    }

    @Override
    public void exchangeRedBagSuccess() {
        hideLoading();

        UiManager.getInstance().dismissRedBagExchangeDialog();
        // Posts with a null payload on the "fetchRedBagProfileInfo" channel so any subscriber
        // there can reload profile data after the exchange.
        HgEventBus.get().with("fetchRedBagProfileInfo").post(null);
    }

    public void setExchangeConfigList(List<RedBagExchangeBean> exchangeConfigList) {
        this.exchangeConfigList = exchangeConfigList;
    }

    public void setRedBagBalance(float redBagBalance) {
        this.redBagBalance = redBagBalance;
    }

    @Override
    public void onItemClick(int action, View view, int position, RedBagExchangeBean data) {
        selectedExchangeRedBag = data;
    }

    private void exchangeRedBag() {
        try {
            // The bean holds the amount as a string; a non-numeric value throws
            // NumberFormatException, which the catch below swallows, so no request is sent and no
            // toast appears.
            float selectedAmount = Float.parseFloat(selectedExchangeRedBag.getAmount());

            Logger.log("redBagBalance = " + redBagBalance);

            Logger.log("selectedAmount = " + selectedAmount);

            // An amount of 0 is treated as no selection. For example, with balance 5.0, an amount
            // of "10" fails the next check, while "5" passes because 5.0 < 5.0 is false.
            if (selectedAmount == 0) {
                showToast("请选择兑换金额");
                return;
            }

            if (redBagBalance < selectedAmount) {
                showToast("未达到提现要求");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        showLoading();
        // The original string, not the parsed float, goes to the presenter, so a value such as
        // "10.00" reaches it unchanged.
        mPresenter.exchangeRedBag(this, selectedExchangeRedBag.getAmount());
    }

    public void setMaxExchangeBalance(String maxExchangeBalance) {
        this.maxExchangeBalance = maxExchangeBalance;
    }

    public void setExchangeTimeEveryDay(String exchangeTimeEveryDay) {
        this.exchangeTimeEveryDay = exchangeTimeEveryDay;
    }
}
