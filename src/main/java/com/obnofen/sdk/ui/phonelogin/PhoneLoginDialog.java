/*
 * Runs a two-step SMS login: the user enters a phone number, ticks the terms box and asks for a
 * code, then the dialog switches to a code page with a countdown and logs in once the code input
 * reports a complete code. Clicks and the code input's callback go to the presenter, and its
 * results come back through the onSendCode and onPhoneLogin callbacks on this view. Both pages are
 * containers in one layout, switched by showPhoneNumberInputPage and showPhoneAuthCodePage. A
 * single-thread scheduled executor drives the countdown and posts each tick to the UI thread, and
 * dismiss stops it and detaches the presenter.
 */
package com.obnofen.sdk.ui.phonelogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.obnofen.sdk.ui.widget.UnderLineInputText;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.common.utils.ResourceHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PhoneLoginDialog extends AccountBaseDialog implements UnderLineInputText.OnTextChangeListener, PhoneLoginContract.View {

    // 当前输入的手机号
    private String currentPhoneNumber;
    // 最后一次成功获取验证码的手机号,
    // 用作手机验证码登录时的手机号。
    private String phoneNumber;

    /**
     * Countdown length in seconds; every value from this down to 0 is shown, so 120 gives 121
     * one-second ticks before resend is enabled.
     */
    private int authCodeInterval = 120;
    /**
     * Written by startCountdown on the UI thread and decremented by the timer task on the
     * executor's thread.
     */
    private int currentTime = 0;

    /**
     * Read each time the number page is shown; when false, the back button is hidden on that page.
     */
    private boolean authSdkEnable;

    private View backView;
    private View mainContainerView;          // 主要区域
    private View phoneNumberInputContainer;  // 手机输入框区域
    private EditText phoneNumberEditText;    // 手机输入框
    private ImageView clearPhoneNumberImageView; // 清空手机号
    private View openPhoneAuthPageView;      // 打开手机验证码输入页面
    private View authCodeInputContainer;     // 验证码状态
    private TextView phoneNumberDescTextView;    // 显示手机号的TextView
    private UnderLineInputText authCodeInputText;    // 验证码输入
    private TextView countdownTextView;             // 获取验证码/重新获取验证码
    private TextView openUserTreatyView;            // 打开服务条款
    private TextView openAccountLoginView;          // 打开账号密码登录
    private CheckBox treatyCheckBox;
    private TextView treatyTextView;

    // 根据手机号输入框是否为空切换清空按钮的显隐
    private final TextWatcher phoneNumberTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE keeps the icon's space reserved, so the field's width does not change as
            // text appears or is cleared.
            int visibility = TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE;
            clearPhoneNumberImageView.setVisibility(visibility);
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Non-null from the first countdown on; once it has run out it holds the stopped timer, so that
     * reopening the code page keeps resend available. startCountdown uses this to avoid starting a
     * second timer.
     */
    ScheduledExecutorService scheduledExecutorService;


    /**
     * Assigned here and again through setPresenter, which the presenter's constructor calls with
     * itself, so both paths leave the same object.
     */
    PhoneLoginContract.Presenter mPhoneLoginPresenter;
    public PhoneLoginDialog(Activity activity) {
        super(activity);
        mPhoneLoginPresenter = new PhoneLoginPresenter(this);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_phone_login");
    }

    @Override
    protected void initView() {
        mainContainerView = rootView;

        // 初始化手机号输入容器
        phoneNumberInputContainer = findViewById(loadId("container_phone_number_input"));
        // 输入手机号
        phoneNumberEditText = findViewById(loadId("et_phone_number"));
        // 清除手机号
        clearPhoneNumberImageView = findViewById(loadId("iv_clear_phone_number"));
        // 打开验证码页面
        openPhoneAuthPageView = findViewById(loadId("view_open_phone_auth_page"));

        // 初始化验证码输入容器
        authCodeInputContainer = findViewById(loadId("container_auth_code_input"));
        // 显示手机号
        phoneNumberDescTextView = findViewById(loadId("tv_phone_number_desc"));
        // 验证码输入框
        authCodeInputText = findViewById(loadId("view_input_text_auth_code"));
        // 再次获取
        countdownTextView = findViewById(loadId("tv_countdown"));

        // 返回
        backView = findViewById(getBackButtonId());
        // 查看服务条款
        openUserTreatyView = findViewById(loadId("view_user_treaty"));
        // 使用账号密码登录
        openAccountLoginView = findViewById(loadId("view_account_login"));

        treatyCheckBox = findViewById(loadId("checkbox_treaty"));
        treatyTextView = findViewById(loadId("tv_treaty"));

        setTextViewUnderLine(openAccountLoginView);
        phoneNumberEditText.addTextChangedListener(phoneNumberTextChangeListener);
        // All click listeners point at onClick, which tells the views apart by identity.
        clearPhoneNumberImageView.setOnClickListener(this);
        authCodeInputText.setOnTextChangeListener(this);
        openPhoneAuthPageView.setOnClickListener(this);
        countdownTextView.setOnClickListener(this);
        backView.setOnClickListener(this);
        openUserTreatyView.setOnClickListener(this);
        openAccountLoginView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTreatyWidget();
        // The terms widget is built first, then the number page is shown, prefilled only if a code
        // has already been sent.
        showPhoneNumberInputPage();
    }

    private void initTreatyWidget() {
        // Starts unchecked, so requesting a code always needs an explicit tick first.
        treatyCheckBox.setChecked(false);
        final int treatyColor = ResourceHelper.getColor(mActivity, "theme_brown");
        // texts[0] goes before the terms link and texts[1] between the terms and privacy links;
        // the template needs at least one '#' or texts[1] throws, and any text after a second '#'
        // is not shown.
        String[] texts = getString("hg6kw_template_login_treaty_content").split("#");

        SpannableString treatySpan = new SpannableString(getString("hg6kw_text_user_treaty"));
        SpannableString privacySpan = new SpannableString(getString("hg6kw_text_user_privacy"));
        ClickableSpan treatyClickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link text keeps the theme colour but drops the default underline.
                ds.setUnderlineText(false);
                ds.setColor(treatyColor);
            }

            @Override
            public void onClick(View widget) {
                UiManager.getInstance().showUserTreaty();
            }
        };
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(treatyColor);
            }
            @Override
            public void onClick(View widget) {
                UiManager.getInstance().showUserPrivacy();
            }
        };
        // Each span covers its whole label, so the full label is tappable.
        treatySpan.setSpan(treatyClickSpan, 0, treatySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(privacyClickSpan, 0, privacySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(texts[0]).append(treatySpan).append(texts[1]).append(privacySpan);
        // LinkMovementMethod lets taps reach the ClickableSpan onClick handlers, and the
        // transparent highlight hides the pressed tint.
        treatyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        treatyTextView.setHighlightColor(Color.TRANSPARENT);
        treatyTextView.setText(builder);
    }

    @Override
    public void setPresenter(PhoneLoginContract.Presenter presenter) {
        mPhoneLoginPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v == clearPhoneNumberImageView) {
            phoneNumberEditText.setText("");
        } else if (v == openPhoneAuthPageView) {
            // Checks run in order: terms, empty, format, then whether the last code went to this
            // same number. Entering the same number again returns to the code page, and the
            // countdown already running carries on, so no second SMS is sent.
            if (!treatyCheckBox.isChecked()) {
                showToast("请同意服务条款");
            } else {
                currentPhoneNumber = phoneNumberEditText.getText().toString().trim();
                if (TextUtils.isEmpty(currentPhoneNumber)) {
                    showToast("手机号不能为空");
                } else if (!CheckUtils.checkPhoneFormat(currentPhoneNumber)) {
                    showToast("手机号格式错误");
                } else if (TextUtils.equals(currentPhoneNumber, phoneNumber)) {
                    showPhoneAuthCodePage();
                } else {
                    requestAuthCode(currentPhoneNumber);
                }
            }
        } else if (v == countdownTextView) {
            // Clickable only once the countdown shows 0; it resends to the number the last code
            // went to.
            requestAuthCode(phoneNumber);
        } else if (v == openUserTreatyView) {
            showUserTreatyPage();
        } else if (v == openAccountLoginView) {
            showAccountLoginPage();
        } else if (v == backView) {
            // Back on the code page returns to the number page; on the number page it closes this
            // dialog and opens the phone auth login dialog.
            if (authCodeInputContainer.getVisibility() == View.VISIBLE) {
                showPhoneNumberInputPage();
            } else {
                UiManager.getInstance().dismissPhoneLoginDialog();
                UiManager.getInstance().showPhoneAuthLoginDialog();
            }
        }
    }

    public void setAuthSdkEnable(boolean authSdkEnable) {
        this.authSdkEnable = authSdkEnable;
    }

    @Override
    public void onTextChange(final String code, boolean inputComplete) {
        // Only a complete code starts login. The request goes out 500 ms after the loading dialog
        // appears and uses phoneNumber, the number the code was sent to, not the current text of
        // the number field.
        if (inputComplete) {
            showLoading();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPhoneLoginPresenter.requestLoginWithCode(phoneNumber, code);
                }
            }, 500);
        }
    }

    private void requestAuthCode(String phoneNumber) {
        // The loading dialog is closed again by onSendCodeSuccess or onSendCodeFailure.
        showLoading();
        mPhoneLoginPresenter.requestAuthCode(phoneNumber);
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog(mActivity, "请稍后...");
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    private void showPhoneNumberInputPage() {
        // Whether the logo shows comes from the channel config; the code page always hides it.
        showLogo(ChannelManager.getInstance().getConfigInfo().getShowSdkLogo());

        if (authSdkEnable) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.INVISIBLE);
        }

        // Hidden by default and shown below only when the field is refilled with the number of the
        // last sent code.
        clearPhoneNumberImageView.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEditText.setText(phoneNumber);
            // Moves the cursor to the end of the prefilled number.
            phoneNumberEditText.setSelection(phoneNumber.length());
            // 初始化时手动设置一下这个东西的显隐。
            clearPhoneNumberImageView.setVisibility(View.VISIBLE);
        }

        phoneNumberInputContainer.setVisibility(View.VISIBLE);
        authCodeInputContainer.setVisibility(View.GONE);
    }

    private void showPhoneAuthCodePage() {
        showLogo(false);

        backView.setVisibility(View.VISIBLE);
        phoneNumberInputContainer.setVisibility(View.GONE);
        authCodeInputContainer.setVisibility(View.VISIBLE);

        // The template is filled with phoneNumber, the number of the last sent code.
        phoneNumberDescTextView.setText(String.format(getString("hg6kw_template_verification_code_sent"), phoneNumber));
        authCodeInputText.requestFocus();
        // If a timer already exists this call does nothing, so returning to this page does not
        // restart the count.
        startCountdown();
    }
    private void updateAuthTimerState(final int time) {
        // Ticks arrive on the executor's thread, so the view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At 0 the label becomes a clickable, underlined, theme-coloured resend link.
                // Otherwise it shows the seconds left.
                if (time == 0) {
                    countdownTextView.setClickable(true);
                    countdownTextView.setText(getString("hg6kw_sms_code_resend"));
                    countdownTextView.setTextColor(getContext().getResources().getColor(loadColor("theme_brown")));
                    countdownTextView.setPaintFlags(countdownTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    String text = String.format(getString("hg6kw_template_retry_interval"), time);
                    countdownTextView.setText(text);
                }
            }
        });
    }
    private void startCountdown() {
        // Returns early for any existing timer, running or stopped. Only resetCountdown clears the
        // field, and onSendCodeSuccess calls it before showing the code page, so each new code
        // gets a fresh countdown.
        if (scheduledExecutorService != null) {
            return;
        }
        countdownTextView.setClickable(false);
        countdownTextView.setPaintFlags(countdownTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        final ScheduledExecutorService timer = scheduledExecutorService;
        // With 120, the first tick runs at once and shows 120, the tick 120 seconds later shows 0,
        // and the next one stops the timer.
        currentTime = authCodeInterval;
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Reached after 0 has been displayed, so the resend label stays visible when the
                // timer stops. Only this timer is stopped: a resend may already have started another.
                if (currentTime < 0) {
                    timer.shutdown();
                } else {
                    updateAuthTimerState(currentTime);
                    currentTime--;
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void resetCountdown() {
        if (scheduledExecutorService != null) {
            // Shutting down the executor stops its repeating task from running again, and clearing
            // the field lets the next startCountdown create a new timer.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    private void showAccountLoginPage() {
        UiManager.getInstance().dismissPhoneLoginDialog();
        UiManager.getInstance().showAccountLoginDialog();
    }

    private void showUserTreatyPage() {
        UiManager.getInstance().showUserTreaty();
    }

    @Override
    public void dismiss() {
        // After the base dismiss, the override closes any loading dialog, stops the countdown and
        // detaches the presenter so that later network callbacks are dropped.
        super.dismiss();
        hideLoading();
        resetCountdown();
        mPhoneLoginPresenter.onDetached();
    }

    @Override
    public void onSendCodeSuccess() {
        hideLoading();
        // The number is saved only after the server accepts the send, so a failed send keeps the
        // number of the previous code.
        phoneNumber = currentPhoneNumber;
        resetCountdown();
        // The timer is reset before the page is shown so that startCountdown starts a full new
        // countdown for this code.
        showPhoneAuthCodePage();
        showToast(getString("hg6kw_toast_sms_code_sent"));
    }

    @Override
    public void onSendCodeFailure(String errorMsg) {
        hideLoading();
        showToast(errorMsg);
    }

    @Override
    public void onPhoneLoginSuccess() {
        hideLoading();
        // By this point the presenter has already saved the account and run the pre-login step.
        UiManager.getInstance().dismissPhoneLoginDialog();
    }

    @Override
    public void onPhoneLoginFailure(String errorMsg) {
        hideLoading();
        showToast(errorMsg);
        // The shake also clears the code input (see shakeDialog below), so the user can type the
        // code again.
        shakeDialog();
    }

    @Override
    protected void shakeDialog() {
        super.shakeDialog();
        authCodeInputText.setText("");
    }
}
