/*
 * Confirmation dialog with cancel and hide choices plus a checkbox to stop asking. Clicks on the
 * two text views are routed to onClick. Cancel just dismisses the dialog. Hide first records the
 * checkbox choice in shared preferences and hides the floating view, and both paths end with
 * UiManager dismissing this dialog.
 */
package com.obnofen.sdk.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnofen.sdk.manager.FloatViewManager;
import com.obnofen.sdk.manager.UiManager;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.SharedPreferencesUtils;

/**
 * 悬浮窗拖动到底部隐藏区域时弹出的确认对话框
 */
public class FloatHideAreaAlertDialog extends BaseDialog {
    
    private TextView cancelTextView;
    
    private TextView hideTextView;
    
    private CheckBox notAlertAnymoreCheckbox;
    
    public FloatHideAreaAlertDialog(Activity activity) {
        super(activity, DialogType.FullScreen);
    }
    
    @Override
    protected void initData() {
    }
    
    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_hide_float_area_alert");
    }
    
    @Override
    protected void initView() {
        cancelTextView = findViewById(loadId("cancelTextView"));
        hideTextView = findViewById(loadId("hideTextView"));
        notAlertAnymoreCheckbox = findViewById(loadId("notAlertAnymoreCheckbox"));
        cancelTextView.setOnClickListener(this);
        hideTextView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Cancel has no action of its own and falls through to the shared dismiss call at the end.
        if (v == cancelTextView) {
            // 取消时直接关闭弹窗
        } else if (v == hideTextView) {
            // 悬浮窗设置为隐藏并关闭弹窗
            if (notAlertAnymoreCheckbox.isChecked()) {
                // The flag is written only when the box is checked, and nothing here ever resets
                // it to false.
                SharedPreferencesUtils.saveCacheData(mActivity, "Base6kw", "not_show_float_hide_area_anymore", true);
            }
            // Hidden without unregistering the shake that was just registered, so shaking restores it.
            FloatViewManager.getInstance().hideFloatView();
        } else {
            // Clicks from any other view return early, so they do not close the dialog.
            return;
        }
        UiManager.getInstance().dismissFloatHideAreaAlertDialog();
    }
}
