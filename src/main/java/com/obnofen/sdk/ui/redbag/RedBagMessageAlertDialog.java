/*
 * Simple alert showing a title and a scrollable message, with a close icon that asks UiManager to
 * close it. setTitle and setMessage only store the text; initData copies it into the views.
 */
package com.obnofen.sdk.ui.redbag;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;

public class RedBagMessageAlertDialog extends BaseDialog {

    private ImageView closeImageView;
    private String mTitle;
    private TextView titleTextView;
    private TextView messageTextView;
    private String mMessage;

    public RedBagMessageAlertDialog(Activity context) {
        super(context, DialogType.Normal);
    }

    @Override
    protected void initData() {
        // Uses the stored strings, so setTitle and setMessage must be called before initData runs
        // for the text to appear.
        titleTextView.setText(mTitle);
        messageTextView.setText(mMessage);
        // Lets a message longer than the TextView's height scroll inside it.
        messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_red_bag_message_alert");
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(loadId("tv_title"));
        messageTextView = findViewById(loadId("tv_message"));
        closeImageView = findViewById(loadId("iv_close"));
        closeImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == closeImageView) {
            UiManager.getInstance().dismissRedBagMessageAlertDialog();
        }
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public void setTitle(CharSequence title) {
        // String.valueOf turns a null title into the text "null". The title is stored instead of
        // being passed to the base dialog.
        mTitle = String.valueOf(title);
    }
}
