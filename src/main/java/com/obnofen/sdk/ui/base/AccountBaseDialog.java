/*
 * Base for account dialogs that adds small view helpers on top of BaseDialog: showing and hiding
 * the keyboard, underlining text, shaking the dialog root, and toggling an optional logo. Resource
 * ids are looked up by name with loadId, so subclasses can override getBackButtonId,
 * getForwardButtonId and getLogoId to point at other views. It implements View.OnClickListener so
 * that subclasses can register the dialog itself on their buttons.
 */
package com.obnofen.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.dialog.BaseDialog;

public abstract class AccountBaseDialog extends BaseDialog implements View.OnClickListener {

    protected int buttonId;

    public AccountBaseDialog(Activity context) {
        super(context);
    }

    public AccountBaseDialog(Activity context, DialogType dialogType) {
        super(context, dialogType);
    }

    /**
     * 刷新聚焦editText
     *
     * @param editText 重新获取聚焦的editText
     */
    public static void showSoftInput(final EditText editText) {
        // 延时200毫秒执行
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // The field is made focusable, including in touch mode, so that requestFocus can
                // succeed; the input method only opens for a focused view.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                // 请求获得焦点
                editText.requestFocus();
                // 调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

    protected int getBackButtonId() {
        return loadId("container_back");
    }

    protected int getForwardButtonId() {
        return loadId("container_forward");
    }

    protected int getLogoId() {
        return loadId("iv_hg6kw_logo");
    }

    /**
     * Uses the given view's window token, so the view must be attached to a window for the
     * keyboard to close.
     */
    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 设置文字下划线
     *
     * @param textView textView
     */
    protected void setTextViewUnderLine(TextView textView) {
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on right after.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    protected void shakeDialog() {
        // Loads the shake animation by resource name and plays it on the whole rootView.
        Animation animation = AnimationUtils.loadAnimation(mActivity, loadAnim("hg6kw_anim_dialog_shark"));
        rootView.startAnimation(animation);
    }

    protected final void showLogo(boolean isShow) {
        int logoId = getLogoId();
        // An id of 0 or a missing view is treated as a layout without a logo, and the call does
        // nothing.
        if (logoId == 0) return;

        View view = findViewById(logoId);
        if (view == null) return;
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
