/*
 * Account cancellation notice dialog that explains the cancellation terms using the configured
 * name and lists the WeChat and QQ customer service accounts, each with a copy action. initView
 * finds the views and registers clicks, initData fills them from the channel config, and onClick
 * either dismisses the dialog through the UI manager or copies an account and shows a toast. The
 * account strings read in initData are kept in fields so the copy actions use the same values that
 * were displayed.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.SdkConfigInfo;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.CommonFunctionUtils;

public class RedBagAccountCancellationAlertDialog extends BaseDialog {
    private TextView titleTextView;
    private ImageView closeImageView;
    private TextView contentTextView;
    private View wechatCustomerServiceContainer;
    private TextView wechatCustomerServiceTextView;
    private TextView copyWechatCustomerServiceTextView;
    private View qqCustomerServiceContainer;
    private TextView qqCustomerServiceTextView;
    private TextView copyQQCustomerServiceTextView;
    private TextView confirmTextView;

    private String wechatCustomerServiceAccount;
    private String qqCustomerServiceAccount;
    /**
     * Draws span text in the red color resource with an underline, making the copy labels look
     * like links.
     */
    private CharacterStyle underLineStyle = new CharacterStyle() {
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(getColor("hg6kw_red"));
            tp.setUnderlineText(true);
        }
    };

    public RedBagAccountCancellationAlertDialog(Activity context) {
        super(context, DialogType.Normal);
    }

    @Override
    protected void initData() {
        titleTextView.setText(getString("hg6kw_account_cancellation"));

        SdkConfigInfo sdkConfigInfo = ChannelManager.getInstance().getConfigInfo();
        // Both accounts are read from config here and reused by onClick when copying.
        wechatCustomerServiceAccount = sdkConfigInfo.getCustomerServiceWeChatAccount();
        qqCustomerServiceAccount = sdkConfigInfo.getCustomerServiceQQAccount();

        // An empty account hides its whole row, including its copy label, so the missing value
        // cannot be copied.
        if (TextUtils.isEmpty(wechatCustomerServiceAccount)) {
            wechatCustomerServiceContainer.setVisibility(GONE);
        } else {
            wechatCustomerServiceContainer.setVisibility(VISIBLE);
            SpannableString sp = new SpannableString(String.format(getString("hg6kw_template_customer_service_wechat"), wechatCustomerServiceAccount));
            wechatCustomerServiceTextView.setText(sp);
        }

        if (TextUtils.isEmpty(qqCustomerServiceAccount)) {
            qqCustomerServiceContainer.setVisibility(GONE);
        } else {
            qqCustomerServiceContainer.setVisibility(VISIBLE);
            SpannableString sp = new SpannableString(String.format(getString("hg6kw_template_customer_service_qq"), qqCustomerServiceAccount));
            qqCustomerServiceTextView.setText(sp);
        }

        String sdkName = sdkConfigInfo.getSdkName();
        // The cancellation template takes the configured name twice, so the same value fills both
        // placeholders.
        contentTextView.setText(String.format(getString("hg6kw_template_red_bag_account_cancellation"), sdkName, sdkName));

        // One span-styled string is shared by both copy labels because their text and style are
        // identical.
        SpannableString sp = new SpannableString("复制号码");
        sp.setSpan(underLineStyle, 0, sp.length(), 0);
        copyWechatCustomerServiceTextView.setText(sp);
        copyQQCustomerServiceTextView.setText(sp);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_account_cancellation_alert");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        contentTextView = findViewById(loadId("tv_content"));
        wechatCustomerServiceContainer = findViewById(loadId("container_customer_service_wechat"));
        wechatCustomerServiceTextView = findViewById(loadId("tv_custom_service_wechat"));
        copyWechatCustomerServiceTextView = findViewById(loadId("tv_copy_wechat"));
        qqCustomerServiceContainer = findViewById(loadId("container_customer_service_qq"));
        qqCustomerServiceTextView = findViewById(loadId("tv_custom_service_qq"));
        copyQQCustomerServiceTextView = findViewById(loadId("tv_copy_qq"));
        confirmTextView = findViewById(loadId("tv_confirm"));

        copyQQCustomerServiceTextView.setOnClickListener(this);
        copyWechatCustomerServiceTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm and close behave the same: both dismiss through the UI manager rather than the
        // dialog itself.
        if (v == confirmTextView || v == closeImageView) {
            UiManager.getInstance().dismissRedBagAccountCancellationAlertDialog();
        } else if (v == copyWechatCustomerServiceTextView) {
            // The toast is shown before the account is placed on the clipboard; the QQ branch
            // follows the same order.
            showToast(getString("hg6kw_toast_jump_to_wechat"));
            CommonFunctionUtils.copyText(mActivity, wechatCustomerServiceAccount);
        } else if (v == copyQQCustomerServiceTextView) {
            showToast(getString("hg6kw_toast_jump_to_qq"));
            CommonFunctionUtils.copyText(mActivity, qqCustomerServiceAccount);
        }
    }
}
