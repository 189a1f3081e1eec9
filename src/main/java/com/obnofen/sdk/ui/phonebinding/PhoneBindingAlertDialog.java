/*
 * Asks after login whether to bind a phone number. Confirming replaces this alert with the phone
 * binding dialog through UiManager. Declining closes the alert and reports the cancel to
 * HgAccountManager with InvokeSource.LoginSuccess. The layout and view ids are looked up by
 * resource name through the base dialog's loadLayout and loadId.
 */
package com.obnofen.sdk.ui.phonebinding;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.ui.base.AccountBaseDialog;

public class PhoneBindingAlertDialog extends AccountBaseDialog {

    private TextView bindingTextView;
    private TextView bindingCancelTextView;

    public PhoneBindingAlertDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_phone_binding_alert");
    }

    @Override
    protected void initView() {
        bindingTextView = findViewById(loadId("tv_binding"));
        bindingCancelTextView = findViewById(loadId("tv_binding_cancel"));

        // This dialog listens to both buttons, and onClick tells them apart by reference.
        bindingTextView.setOnClickListener(this);
        bindingCancelTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == bindingTextView) {
            // The alert is dismissed before the binding dialog is shown, so the two are not open
            // together.
            UiManager.getInstance().dismissPhoneBindingAlertDialog();
            UiManager.getInstance().showLoginSuccessPhoneBindingDialog();
        } else if (v == bindingCancelTextView) {
            UiManager.getInstance().dismissPhoneBindingAlertDialog();
            // The cancel is always reported with the LoginSuccess source, because this alert only
            // comes up on that path.
            HgAccountManager.getInstance().onBindingCancel(InvokeSource.LoginSuccess);
        }
    }
}
