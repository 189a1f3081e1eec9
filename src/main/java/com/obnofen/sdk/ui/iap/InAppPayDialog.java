/*
 * A checkout dialog that shows an order's account, product and price and lists the order's pay
 * channels as radio buttons. Confirming stores the chosen channel on the order and hands it to the
 * presenter, which calls back onPayFailure or onPaySuccess. Closing reports a cancellation to
 * PaymentManager. The order must be set through setOrderInfo before initData runs, and dismiss
 * detaches the presenter.
 */
package com.obnofen.sdk.ui.iap;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnofen.sdk.manager.PaymentManager;
import com.obnofen.sdk.manager.UiManager;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.DimensionsUtils;
import com.zennerel.extension.common.utils.Logger;
import com.zennerel.extension.common.utils.ResourceHelper;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;

import java.util.List;

public class InAppPayDialog extends BaseDialog implements InAppPayContract.View {
    private View backView;
    private View closeView;
    private TextView payAccountTextView;
    private TextView productNameTextView;
    private TextView priceTextView;
    private RadioGroup payChannelsRadioGroup;
    private TextView payConfirmTextView;

    private OrderInfo orderInfo;
    private PayChannel mSelectedPayChannel;
    /**
     * Creating the presenter also makes it call setPresenter(this), which assigns the same object
     * back to this field.
     */
    private InAppPayContract.Presenter mPresenter = new InAppPayPresenter(this);

    public InAppPayDialog(Activity context) {
        super(context, DialogType.IN_APP_PAYMENT);
    }

    /**
     * 获得支付渠道icon
     */
    private Drawable getPayChannelDrawable(PayChannel payChannel) {
        // Only the names 支付宝 and 微信支付 map to an icon resource; any other name leaves resName
        // empty.
        String payChannelName = payChannel.getName();
        String resName = "";
        switch (payChannelName) {
            case "支付宝":
                resName = "hg6kw_pic_alipay";
                break;
            case "微信支付":
                resName = "hg6kw_pic_wechat_pay";
                break;
            default:
                break;
        }
        Logger.log("pay ===> resName" + resName);
        // When loadDrawable returns -1, no icon is drawn for the channel. Otherwise the id is
        // looked up a second time for getDrawable.
        if (loadDrawable(resName) == -1) {
            return null;
        }

        return mActivity.getResources().getDrawable(loadDrawable(resName));
    }

    /**
     * 初始化支付渠道
     */
    private void initPayChannelsRadioGroup() {
        List<PayChannel> payChannelList = orderInfo.getPayChannelList();
        int count = payChannelList.size();
        for (int i = 0; i < count; i++) {
            PayChannel payChannel = payChannelList.get(i);
            RadioButton radioButton = new RadioButton(mActivity);
            // The listener reads the channel back from the button's tag, set below, so selection
            // needs no index bookkeeping.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        mSelectedPayChannel = (PayChannel) compoundButton.getTag();
                        Logger.log("selected payChannel = " + mSelectedPayChannel);
                    }
                }
            });
            Drawable payChannelDrawable = getPayChannelDrawable(payChannel);
            if (payChannelDrawable != null) {
                payChannelDrawable.setBounds(0, 0, DimensionsUtils.dp2px(20), DimensionsUtils.dp2px(20));
            }
            Drawable selectorDrawable = mActivity.getResources().getDrawable(loadDrawable("hg6kw_selector_pay_channel"));
            if (selectorDrawable != null) {
                selectorDrawable.setBounds(0, 0, DimensionsUtils.dp2px(20), DimensionsUtils.dp2px(20));
            }
            // The channel icon sits on the left and the state selector on the right, both 20dp
            // square. setButtonDrawable(null) removes the default radio circle, so the selector
            // alone shows the checked state.
            radioButton.setCompoundDrawables(payChannelDrawable, null, selectorDrawable, null);
            radioButton.setCompoundDrawablePadding(DimensionsUtils.dp2px(10));
            radioButton.setButtonDrawable(null);
            radioButton.setBackgroundColor(Color.TRANSPARENT);
            radioButton.setTag(payChannel);
            radioButton.setTextColor(ResourceHelper.getColor(mActivity, "hg6kw_normal_text"));
            radioButton.setText(payChannel.getName());
            // Each row fills the group's width, is 50dp tall and has 10dp side margins.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionsUtils.dp2px(50));
            params.leftMargin = DimensionsUtils.dp2px(10);
            params.rightMargin = DimensionsUtils.dp2px(10);
            payChannelsRadioGroup.addView(radioButton, params);
        }
        // Checking the first row fires its listener, so mSelectedPayChannel starts as the first
        // channel in the order's list.
        RadioButton radioButton = (RadioButton) payChannelsRadioGroup.getChildAt(0);
        radioButton.setChecked(true);
    }

    @Override
    public void dismiss() {
        // After closing, the loading dialog is hidden and the presenter drops its view reference.
        super.dismiss();
        hideLoading();
        mPresenter.onDetached();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void initData() {
        // The back arrow is hidden; only close and confirm respond to clicks.
        backView.setVisibility(View.GONE);
        closeView.setOnClickListener(this);
        payConfirmTextView.setOnClickListener(this);

        payAccountTextView.setText(orderInfo.getUserName());
        productNameTextView.setText(orderInfo.getProductName());
        // The price is formatted into a template string resource.
        priceTextView.setText(String.format(getString("hg6kw_template_price"), orderInfo.getPrice()));
        initPayChannelsRadioGroup();
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_in_app_pay");
    }

    @Override
    protected void initView() {
        backView = findViewById(loadId("iv_back"));
        closeView = findViewById(loadId("iv_close"));
        payAccountTextView = findViewById(loadId("tv_pay_account"));
        productNameTextView = findViewById(loadId("tv_product_name"));
        priceTextView = findViewById(loadId("tv_price"));
        payChannelsRadioGroup = findViewById(loadId("radio_group_pay_channels"));
        payConfirmTextView = findViewById(loadId("tv_pay_confirm"));
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            UiManager.getInstance().dismissInAppDialog();
            // Closing counts as a cancelled payment and is reported with code 770 together with
            // the order.
            PaymentManager.getInstance().onPayFinish(770, orderInfo, "取消支付");
        } else if (v == payConfirmTextView) {
            // Refuses to pay, with a toast, until a channel is selected.
            if (mSelectedPayChannel == null) {
                showToast("请选择支付方式");
                return;
            }

            // Loading is shown before the presenter call; onPayFailure or dismiss hides it again.
            showLoading();
            orderInfo.setPayChannel(mSelectedPayChannel);
            mPresenter.pay(mActivity, orderInfo);
        }
    }

    @Override
    public void onPayFailure(String errMsg) {
        showToast(errMsg);
        hideLoading();
        UiManager.getInstance().dismissInAppDialog();
    }

    @Override
    public void onPaySuccess() {
        // Success closes the dialog without a toast.
        UiManager.getInstance().dismissInAppDialog();
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public void setPresenter(InAppPayContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }
}
