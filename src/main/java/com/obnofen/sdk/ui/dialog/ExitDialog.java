/*
 * A two-button confirmation dialog for leaving the game. Both buttons close it through UiManager
 * with the exitGame operation code, and only the confirm button then reports the exit to
 * ChannelManager. The layout and view ids are looked up by resource name at runtime.
 */
package com.obnofen.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.ui.UiOperationCode;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.ResourceHelper;

public class ExitDialog extends BaseDialog {

    private Button cancelBtn;

    private Button submitBtn;

    public ExitDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayoutId() {
        return ResourceHelper.getLayoutId(mActivity, "hg6kw_dialog_exit");
    }

    @Override
    protected void initView() {
        try{
            // Ids are resolved by name through ResourceHelper, and any failure here is only
            // logged. That can leave the buttons null, which is why onClick null-checks them.
            cancelBtn = rootView.findViewById(ResourceHelper.getViewId(mActivity, "hg6kw_cancel_btn"));
            submitBtn = rootView.findViewById(ResourceHelper.getViewId(mActivity, "hg6kw_submit_btn"));
            cancelBtn.setOnClickListener(this);
            submitBtn.setOnClickListener(this);
        }catch (Exception e){
            Logger.error(e);
        }
    }

    @Override
    public void onClick(View v) {
        try{
            if (cancelBtn != null){
                if (v.getId() == cancelBtn.getId()){
                    UiManager.getInstance().dismissUi(mActivity, UiOperationCode.exitGame);
                }
            }
            if (submitBtn != null){
                if (v.getId() == submitBtn.getId()){
                    // Dismissal happens before onExitResult, so the dialog is already closing when
                    // the channel is told the player chose to exit.
                    UiManager.getInstance().dismissUi(mActivity, UiOperationCode.exitGame);
                    ChannelManager.getInstance().onExitResult();
                }
            }
        }catch (Exception e){
            Logger.error(e);
        }
    }
}
