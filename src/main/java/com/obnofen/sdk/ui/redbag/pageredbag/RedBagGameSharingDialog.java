/*
 * Shows a dialog with a game sharing link and a QR code image loaded from a URL, and lets the user
 * copy the link or close the dialog. The owner must call setQrCodeUrl and setGameSharingUrl before
 * the base dialog runs initData, because initData reads both fields. initView binds the views and
 * registers this dialog as the click listener. initData then fills the texts and starts the Glide
 * load, and onClick sends the close action to UiManager or copies the link.
 */
package com.obnofen.sdk.ui.redbag.pageredbag;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obnofen.sdk.manager.UiManager;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;
import com.zennerel.extension.common.utils.CommonFunctionUtils;

public class RedBagGameSharingDialog extends BaseDialog {

    private ImageView closeImageView;
    private TextView copyUrlTextView;
    private ImageView qrCodeImageView;
    /**
     * Stays null until setQrCodeUrl is called, and is read only once, by the Glide load in
     * initData.
     */
    private String qrCodeUrl;
    private TextView gameSharingUrlTextView;
    private String gameSharingUrl;
    private TextView qrCodeDescTextView;
    private TextView titleTextView;

    public RedBagGameSharingDialog(Activity activity) {
        super(activity, DialogType.Normal);
    }

    @Override
    protected void initData() {
        titleTextView.setText(getString("hg6kw_red_bag_game_sharing"));
        gameSharingUrlTextView.setText(gameSharingUrl);
        // The application context makes the request follow the application's lifecycle rather than
        // the activity's.
        Glide.with(mActivity.getApplicationContext())
                .load(this.qrCodeUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // hide the QR code area when the image can't be loaded
                        qrCodeImageView.setVisibility(View.GONE);
                        qrCodeDescTextView.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target after the views are hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the drawable into qrCodeImageView itself.
                        return false;
                    }
                })
                .into(this.qrCodeImageView);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_game_sharing");
    }

    @Override
    protected void initView() {

        titleTextView = findViewById(loadId("tv_title"));
        closeImageView = findViewById(loadId("iv_close"));
        qrCodeImageView = findViewById(loadId("qrCodeImageView"));
        qrCodeDescTextView = findViewById(loadId("qrCodeDescTextView"));
        gameSharingUrlTextView = findViewById(loadId("gameSharingUrlTextView"));
        copyUrlTextView = findViewById(loadId("copyUrlTextView"));

        // Both views share this dialog as their listener, and onClick tells them apart by
        // identity.
        closeImageView.setOnClickListener(this);
        copyUrlTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            // Dismissal goes through UiManager rather than a direct dismiss, so the manager that
            // showed the dialog also closes it.
            UiManager.getInstance().dismissRedBagGameSharingDialog();
        } else if (v == copyUrlTextView) {
            CommonFunctionUtils.copyText(mActivity, gameSharingUrl);
            showToast(getString("hg6kw_text_copy_success"));
        }
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setGameSharingUrl(String gameSharingUrl) {
        this.gameSharingUrl = gameSharingUrl;
    }

}
