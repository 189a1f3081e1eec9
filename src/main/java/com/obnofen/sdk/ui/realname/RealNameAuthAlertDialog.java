/*
 * Shows a reminder before payment with two actions. Back closes the reminder. The verify text
 * closes it and opens the real-name authentication dialog with InvokeSource.Pay as the caller.
 */
package com.obnofen.sdk.ui.realname;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.ui.base.AccountBaseDialog;

/**
 * 实名认证提醒 => 支付
 */
public class RealNameAuthAlertDialog extends AccountBaseDialog {

    private View backView;
    private TextView realNameAuthTextView;

    public RealNameAuthAlertDialog(Activity context) {
        super(context);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_real_name_auth_alert");
    }

    @Override
    protected void initView() {
        backView = findViewById(getBackButtonId());
        realNameAuthTextView = findViewById(loadId("tv_real_name_auth"));
        backView.setOnClickListener(this);
        realNameAuthTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both branches close this reminder through UiManager instead of calling dismiss directly.
        // Clicks on any other view are ignored.
        if (view == backView) {
            UiManager.getInstance().dismissRealNameAuthAlertDialog();
        } else if (view == realNameAuthTextView) {
            UiManager.getInstance().dismissRealNameAuthAlertDialog();
            // Passing Pay makes the authentication dialog apply its payment rules to the back
            // button, which depend on the account's true-name type.
            UiManager.getInstance().showRealNameAuthenticationDialog(InvokeSource.Pay);
        }
    }
}
