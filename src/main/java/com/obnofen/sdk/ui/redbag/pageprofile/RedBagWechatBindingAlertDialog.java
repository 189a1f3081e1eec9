/*
 * Shows a dialog that walks the user through binding a WeChat account: a rule text with a tappable
 * customer-service account, and a binding code fetched through the presenter. Callers hand in the
 * rule, the account and a presenter through the setters before initData runs, because initData
 * reads all three and ends by calling mPresenter.fetchWechatBindingCode(this). initData also uses
 * the views bound in initView, so those must already be bound. The presenter answers through
 * onFetchBindingCodeSuccess or onFetchBindingCodeFailure, and both clear the loading dialog held
 * by UiManager. Tapping the account or the copy button copies that text and then tries to open
 * WeChat.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.redbag.RedBagContract;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.events.HgEventBus;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.AppUtils;
import com.zennerel.extension.common.utils.CommonFunctionUtils;

public class RedBagWechatBindingAlertDialog extends BaseDialog implements RedBagContract.RedBagWechatBindingView {
    private RedBagContract.Presenter mPresenter;

    private TextView bindingCodeTextView;

    private TextView contentTextView;

    private TextView copyAndBindingTextView;

    private ImageView closeImageView;

    private TextView titleTextView;



    /**
     * Starts as an empty string, so tapping the copy button before onFetchBindingCodeSuccess
     * arrives copies an empty string rather than null.
     */
    private String bindingCode = "";
    /**
     * Set through setCustomerServiceAccount; initData replaces it with the default account
     * whenever bindingRule is empty.
     */
    private String customerServiceAccount;
    private String bindingRule;

    public RedBagWechatBindingAlertDialog(Activity context) {
        super(context, DialogType.Normal);
    }

    /**
     * The text is copied before the launch is tried, so it stays on the clipboard even when
     * jumpToWeChatForResult throws and only a log line is written.
     */
    private void openWechatApp(String clipboardText) {
        CommonFunctionUtils.copyText(mActivity, clipboardText);
        try {
            AppUtils.jumpToWeChatForResult(mActivity, 1281);
        } catch (Exception e) {
            Logger.log("请安装微信客户端");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clears a loading dialog that may still be showing if the dismiss happens while the
        // binding-code fetch is pending.
        hideLoading();
        mPresenter = null;

        // Sends a null payload on the fetchRedBagProfileInfo channel to any subscriber once the
        // dialog has closed.
        HgEventBus.get().with("fetchRedBagProfileInfo").post(null);
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void initData() {
        titleTextView.setText(getString("hg6kw_title_red_bag_wechat_binding_step"));

        // A null or empty rule both take this branch, and the account is replaced together with
        // the rule so the span's click copies the default account.
        if (TextUtils.isEmpty(bindingRule)) {
            // 默认值
            bindingRule =  getString("hg6kw_text_wechat_binding_default");
            customerServiceAccount = getString("hg6kw_text_default_wechat_customer_service_account");


            SpannableString bindingRuleSpanString = new SpannableString(bindingRule);
            bindingRuleSpanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openWechatApp(customerServiceAccount);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getColor("hg6kw_red"));
                    ds.setUnderlineText(true);
                }
            }, 30, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colors and bolds the same fixed range; the rule text given through setBindingRule
            // gets only the clickable span.
            bindingRuleSpanString.setSpan(new ForegroundColorSpan(getColor("hg6kw_red")), 30, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindingRuleSpanString.setSpan(new StyleSpan(Typeface.BOLD), 30, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentTextView.setText(bindingRuleSpanString);
        } else {
            // fixme 这里处理下微信客服号换行问题
            String formattedBindingRule = bindingRule.replace("\\n", "\n");
            Logger.log(" bindingRule:" + formattedBindingRule);
            // The span starts at the first occurrence of the account; for example a rule "Add ABC
            // now" with account "ABC" gives start 4 and end 7.
            int startIndex = formattedBindingRule.indexOf(customerServiceAccount);
            SpannableString bindingRuleSpanString = new SpannableString(formattedBindingRule);
            bindingRuleSpanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openWechatApp(customerServiceAccount);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getColor("hg6kw_red"));
                    ds.setUnderlineText(true);
                }
            }, startIndex, startIndex + customerServiceAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentTextView.setText(bindingRuleSpanString);
        }

        // Without LinkMovementMethod the ClickableSpan never receives taps; the transparent
        // highlight hides the color shown while the link is pressed.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setHighlightColor(Color.TRANSPARENT);
        // Started only after the content is set, and this needs setPresenter to have been called,
        // since mPresenter is used here without a null check.
        mPresenter.fetchWechatBindingCode(this);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_wechat_binding_alert");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        contentTextView = findViewById(loadId("tv_content"));
        bindingCodeTextView = findViewById(loadId("tv_binding_code"));

        copyAndBindingTextView = findViewById(loadId("tv_copy_and_binding"));
        copyAndBindingTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            // Closing goes through UiManager instead of calling dismiss directly, so UiManager
            // controls when this dialog is closed.
            UiManager.getInstance().dismissRedBagWechatBindingAlertDialog();
        } else if (v == copyAndBindingTextView) {
            openWechatApp(bindingCode);
        }
    }

    @Override
    public void onFetchBindingCodeFailure(String error) {
        hideLoading();
    }

    @Override
    public void onFetchBindingCodeSuccess(String bindingCode) {
        hideLoading();
        this.bindingCode = bindingCode;
        // The template gets the code through a format specifier; for example "Code: %s" with
        // "A1B2" gives "Code: A1B2", so the code starts at 6 and ends at 10.
        String bindingCodeHints = String.format(getString("hg6kw_template_binding_code"), bindingCode);
        // 给绑定码设置个颜色

        int bindingCodeStartIndex = bindingCodeHints.indexOf(bindingCode);
        SpannableString spanText = new SpannableString(bindingCodeHints);
        // A bare CharacterStyle paints the code red without an underline and, unlike a
        // ClickableSpan, handles no taps.
        spanText.setSpan(new CharacterStyle() {

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(getColor("hg6kw_red"));
                paint.setUnderlineText(false);
            }
        }, bindingCodeStartIndex, bindingCodeStartIndex + bindingCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bindingCodeTextView.setText(spanText);
    }

    public void setBindingRule(String bindingRule) {
        this.bindingRule = bindingRule;
    }

    public void setCustomerServiceAccount(String customerServiceAccount) {
        this.customerServiceAccount = customerServiceAccount;
    }

    @Override
    public void setPresenter(RedBagContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }
}
