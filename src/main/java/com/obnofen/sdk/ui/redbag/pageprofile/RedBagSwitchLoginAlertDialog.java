/*
 * Asks whether to switch accounts from within the red-bag flow. Close and cancel only dismiss this
 * alert. Confirm sets the switch-login flag, logs out, and then closes both this alert and the
 * main red-bag dialog through UiManager.
 */
package com.obnofen.sdk.ui.redbag.pageprofile;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;

public class RedBagSwitchLoginAlertDialog extends BaseDialog {

    private TextView titleTextView, cancelTextView, confirmTextView;
    private ImageView closeImageView;

    public RedBagSwitchLoginAlertDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView || v == cancelTextView) {
            UiManager.getInstance().dismissRedBagSwitchLoginAlertDialog();
        } else if (v == confirmTextView) {
            // The flag is set before logout(), so it is already in place when logout runs.
            HgAccountManager.getInstance().setSwitchLoginFlag(true);
            HgAccountManager.getInstance().logout();

            // This alert is closed first, then the red-bag dialog it was opened from.
            UiManager.getInstance().dismissRedBagSwitchLoginAlertDialog();
            UiManager.getInstance().dismissRedBagDialog();
        }
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_switch_login_alert");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        cancelTextView = findViewById(loadId("tv_cancel"));
        confirmTextView = findViewById(loadId("tv_confirm"));

        confirmTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // INVISIBLE hides the title but keeps its space in the layout.
        titleTextView.setVisibility(View.INVISIBLE);
    }
}
