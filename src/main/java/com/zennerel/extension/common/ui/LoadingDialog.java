/*
 * Builds its whole view in the constructor: a rounded translucent panel holding a spinner and a
 * message line. It is shown on a transparent window so only the panel is visible.
 */
package com.zennerel.extension.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal spinner with an optional message (hidden when empty). Built in code; not cancelable.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, String msg) {
        super(activity);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // Neither the back button nor outside taps close it, so the caller must dismiss it.
        setCanceledOnTouchOutside(false);

        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the padding is 32 px and the gap above the message is 16
        // px.
        int padding = (int) (16 * density);

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        container.setBackground(background);

        ProgressBar progressBar = new ProgressBar(activity);
        container.addView(progressBar);

        TextView messageTextView = new TextView(activity);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setText(msg);
        messageTextView.setPadding(0, padding / 2, 0, 0);
        // A null or empty msg hides the line entirely, so the panel shrinks to the spinner.
        messageTextView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        container.addView(messageTextView);

        setContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Window window = getWindow();
        if (window != null) {
            // Without this the platform dialog frame would show around the rounded panel.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
