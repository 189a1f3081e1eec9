/*
 * Popup for one exchanged red-bag gift. initView binds the views by resource name and registers
 * the dialog itself as click listener. initData fills the title, detail and code from the bean
 * given through setRedBagGiftBean, and onClick either closes through UiManager or copies the code.
 * The bean is the only state shared between the setter and the later callbacks.
 */
package com.obnofen.sdk.ui.redbag.pagegift;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.redbag.RedBagGiftBean;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.CommonFunctionUtils;

/**
 * Shows one gift's name, detail and code, with a button that copies the code. The gift must be
 * set before the dialog is shown, because initData reads it.
 */
public class RedBagExchangeGiftDialog extends BaseDialog {

    private TextView titleTextView;
    private ImageView closeImageView;
    private TextView giftDetailTextView;
    private TextView giftCodeTextView;
    private TextView copyTextView;
    private RedBagGiftBean redBagGiftBean;

    public RedBagExchangeGiftDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_exchange_gift");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        giftDetailTextView = findViewById(loadId("tv_gift_detail"));
        giftCodeTextView = findViewById(loadId("tv_gift_code"));
        copyTextView = findViewById(loadId("tv_copy"));

        // Both clickable views share this dialog as listener, so onClick tells them apart by
        // reference; a view added here needs its own branch there.
        closeImageView.setOnClickListener(this);
        copyTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText(redBagGiftBean.getGiftName());
        giftDetailTextView.setText(redBagGiftBean.getGiftDetail());
        giftCodeTextView.setText(redBagGiftBean.getGiftCode());
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            UiManager.getInstance().dismissRedBagExchangeGiftDialog();
        } else if (v == copyTextView) {
            // Copies the same code that initData displayed, read again from the bean, then
            // confirms with a toast whose text comes from a string resource.
            CommonFunctionUtils.copyText(mActivity, redBagGiftBean.getGiftCode());
            showToast(getString("hg6kw_text_copy_success"));
        }
    }

    public void setRedBagGiftBean(RedBagGiftBean redBagGiftBean) {
        this.redBagGiftBean = redBagGiftBean;
    }
}
