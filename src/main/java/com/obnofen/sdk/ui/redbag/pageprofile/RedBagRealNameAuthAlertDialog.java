/*
 * Shows the logged-in user's real name and ID number for confirmation during a red-bag step, and
 * on confirm records a per-user flag in shared preferences. Which flag is written depends on
 * invokeSource, which the caller sets and which defaults to the WeChat-binding source. userAccount
 * is read in initData and reused by onClick to build the preference key.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.SharedPreferencesUtils;

public class RedBagRealNameAuthAlertDialog extends BaseDialog {

    private TextView titleTextView, nameTextView, idNumberTextView, confirmTextView;
    private ImageView closeImageView;
    private UserAccount userAccount;
    /**
     * With this default, the WeChat-binding flag is the one written if setInvokeSource is never
     * called.
     */
    private InvokeSource invokeSource = InvokeSource.RedBagProfileBindingWechat;

    public RedBagRealNameAuthAlertDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            UiManager.getInstance().dismissRedBagRealNameAuthAlertDialog();
        } else if (v == confirmTextView) {
            // The dialog is dismissed before the write; both branches build their keys from the
            // userAccount captured in initData.
            UiManager.getInstance().dismissRedBagRealNameAuthAlertDialog();

            if (invokeSource == InvokeSource.RedBagProfileBindingWechat) {
                // The key is the prefix followed by the user name, so each account on the device
                // keeps its own flag; for user "abc" the key is
                // "rb_wechat_binding_real_name_confirmedabc" under the "Base6kw" store.
                SharedPreferencesUtils.saveCacheData(mActivity, "Base6kw", "rb_wechat_binding_real_name_confirmed" + userAccount.getUserName(), true);
                return;
            }

            // Any other invoke source writes no flag, and closing through the close icon writes
            // none either.
            if (invokeSource == InvokeSource.RedBagProfileExchangeRedbag) {
                SharedPreferencesUtils.saveCacheData(mActivity, "Base6kw", "rb_exchange_real_name_confirmed" + userAccount.getUserName(), true);
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_real_name_info_alert");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        nameTextView = findViewById(loadId("tv_name"));
        idNumberTextView = findViewById(loadId("tv_id_number"));
        confirmTextView = findViewById(loadId("tv_confirm"));

        confirmTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText(getString("hg6kw_title_red_bag_real_name_info_confirm"));

        // An account must be available here, because its true name and ID card are read
        // immediately and its user name is used later on confirm.
        userAccount = HgAccountManager.getInstance().getUserAccount();

        String name = userAccount.getTrueName();
        String idNumber = userAccount.getIdCard();

        nameTextView.setText(name);
        idNumberTextView.setText(idNumber);
    }

    public void setInvokeSource(InvokeSource invokeSource) {
        this.invokeSource = invokeSource;
    }
}
