/*
 * Runs a phone-verified recovery flow inside one dialog, which either shows the last login account
 * or lets the user set a new password. Four sibling containers act as pages, and each show…Page
 * method makes exactly one of them visible. Control goes from phone entry to the presenter's
 * requestAuthCode, then onSendAuthCodeSuccess commits the number and opens the code page with its
 * countdown. A complete code is verified, and the verify-success callback routes by
 * customerServiceType to the history or password page. The shared fields phoneNumber,
 * currentPhoneNumber, localAccount and the countdown executor carry state between pages, and
 * dismiss detaches the presenter so late callbacks are dropped.
 */
package com.obnofen.sdk.ui.retrieveservice;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.ui.CustomerServiceType;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.obnofen.sdk.ui.widget.UnderLineInputText;
import com.zennerel.extension.common.utils.CheckUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own code-input listener and as the presenter's view, so every network result comes
 * back through the on…Success and on…Failure methods below.
 */
public class RetrieveServiceDialog extends AccountBaseDialog implements UnderLineInputText.OnTextChangeListener, RetrieveServiceContract.View {
    /**
     * Timers
     */
    ScheduledExecutorService scheduledExecutorService;

    /**
     * Views
     */
    private View backView;
    /**
     * Page container; the show…Page methods set it and its three siblings so exactly one is
     * visible.
     */
    private View phoneNumberInputContainer;
    // 手机号
    private EditText phoneNumberEditText;
    private ImageView clearPhoneNumberImageView;
    // 打开手机识别验证码
    private View openPhoneAuthPageView;
    // 手机识别验证码
    private View authCodeInputContainer;
    // 输入手机号提示语
    private TextView phoneNumberDescTextView;

    /**
     * Calls onTextChange on each edit, with isComplete set once the full code has been entered.
     */
    private UnderLineInputText authCodeInputText;
    /**
     * Doubles as the resend button; it is only clickable after the countdown has reached 0.
     */
    private TextView countdownTextView;
    private View accountHistoryContainer;
    private TextView lastLoginAccountTextView;
    private TextView lastLoginTimeTextView;
    private TextView loginTextView;
    private TextView accountNotFoundTextView;
    private View passwordModifyContainer;
    private EditText newPasswordEditText;
    private CheckBox newPasswordVisibleCheckbox;
    private EditText newPasswordConfirmEditText;
    private CheckBox newPasswordConfirmVisibleCheckbox;
    private TextView passwordModifyConfirmTextView;

    /**
     * P层
     */
    RetrieveServiceContract.Presenter mPresenter;

    /**
     * data
     */
    // 发送验证码间隔
    private final static int AUTH_CODE_INTERVAL = 120;
    // 倒计时剩余秒数
    private int currentTime = 0;
    // 手机号
    private String phoneNumber;
    // 当前输入的手机号
    private String currentPhoneNumber;
    // 已存在的账号信息
    private LocalAccount localAccount;

    /**
     * Chooses both the verification endpoint and the page shown after success; DEFAULT matches
     * neither FIND_ACCOUNT nor FIND_PASSWORD.
     */
    private CustomerServiceType customerServiceType = CustomerServiceType.DEFAULT;

    public RetrieveServiceDialog(Activity activity) {
        super(activity);
        // The presenter's constructor calls setPresenter(this) back, so mPresenter is set twice to
        // the same object.
        mPresenter = new RetrieveServicePresenter(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hides any loading dialog still shown for a pending request, stops the countdown thread,
        // and detaches the view so that a later server reply calls nothing on this dialog.
        hideLoading();
        resetCountdown();
        mPresenter.onDetached();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_retrieve_service");
    }

    @Override
    protected void initView() {
        backView = findViewById(getBackButtonId());
        // 手机号
        phoneNumberInputContainer = findViewById(loadId("container_phone_number_input"));
        phoneNumberEditText = findViewById(loadId("et_phone_number"));
        clearPhoneNumberImageView = findViewById(loadId("iv_clear_phone_number"));
        openPhoneAuthPageView = findViewById(loadId("view_open_phone_auth_page"));
        // 手机识别验证码
        authCodeInputContainer = findViewById(loadId("container_auth_code_input"));
        phoneNumberDescTextView = findViewById(loadId("tv_phone_number_desc"));
        authCodeInputText = findViewById(loadId("view_input_text_auth_code"));
        countdownTextView = findViewById(loadId("tv_countdown"));
        // 历史登录账号
        accountHistoryContainer = findViewById(loadId("container_account_history"));
        lastLoginAccountTextView = findViewById(loadId("tv_account"));
        lastLoginTimeTextView = findViewById(loadId("tv_last_login_time"));
        loginTextView = findViewById(loadId("tv_login"));
        accountNotFoundTextView = findViewById(loadId("tv_account_not_found"));
        // 修改密码
        passwordModifyContainer = findViewById(loadId("container_modify_password"));
        newPasswordEditText = findViewById(loadId("et_password_input"));
        newPasswordVisibleCheckbox = findViewById(loadId("checkbox_password_visible"));
        newPasswordConfirmEditText = findViewById(loadId("et_password_input_confirm"));
        newPasswordConfirmVisibleCheckbox = findViewById(loadId("checkbox_password_confirm_visible"));
        passwordModifyConfirmTextView = findViewById(loadId("tv_password_confirm_modify"));

        backView.setOnClickListener(this);
        phoneNumberEditText.addTextChangedListener(phoneNumberTextChangeListener);
        clearPhoneNumberImageView.setOnClickListener(this);
        authCodeInputText.setOnTextChangeListener(this);
        openPhoneAuthPageView.setOnClickListener(this);
        countdownTextView.setOnClickListener(this);
        passwordModifyConfirmTextView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        accountNotFoundTextView.setOnClickListener(this);
        initPasswordInputWidget();
        passwordModifyConfirmTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Every time the dialog's data is initialised, the flow starts on the phone entry page.
        showPhoneNumberInputPage();
    }

    @Override
    public void onClick(View v) {
        // Going back from the code page keeps phoneNumber, so a re-tap with the same number reuses
        // the running countdown. Going back from the history or password page clears it, so the
        // next attempt must request a new code.
        if (v == backView) {
            if (authCodeInputContainer.getVisibility() == View.VISIBLE) {
                showPhoneNumberInputPage();
            } else if (accountHistoryContainer.getVisibility() == View.VISIBLE) {
                phoneNumber = "";
                showPhoneNumberInputPage();
            } else if (passwordModifyContainer.getVisibility() == View.VISIBLE) {
                phoneNumber = "";
                showPhoneNumberInputPage();
            } else {
                UiManager.getInstance().dismissRetrieveServiceDialog();
            }
        } else if (v == clearPhoneNumberImageView) {
            phoneNumberEditText.setText("");
        } else if (v == openPhoneAuthPageView) {
            // Held as pending until the send succeeds; onSendAuthCodeSuccess then copies it into
            // phoneNumber, so a failed send leaves the committed number unchanged.
            currentPhoneNumber = phoneNumberEditText.getText().toString().trim();
            if (TextUtils.isEmpty(currentPhoneNumber)) {
                showToast("手机号不能为空");
            } else if (!CheckUtils.checkPhoneFormat(currentPhoneNumber)) {
                showToast("手机号格式错误");
            } else {
                // The same number already received a code, so the code page is reopened and the
                // countdown is kept (or stays run out, offering resend) instead of sending another
                // SMS.
                if (TextUtils.equals(currentPhoneNumber, phoneNumber)) {
                    showPhoneAuthCodePage();
                } else {
                    requestAuthCode(currentPhoneNumber);
                }
            }
        } else if (v == countdownTextView) {
            // Resend uses the committed number; currentPhoneNumber equals it whenever the code
            // page is showing, so the success handler keeps the same number.
            requestAuthCode(phoneNumber);
        } else if (v == loginTextView) {
            // 登录
            showAccountLoginDialog();
        } else if (v == accountNotFoundTextView) {
            // 账号找回
            UiManager.getInstance().showFindAccountWebViewDialog();
        } else if (v == passwordModifyConfirmTextView) {
            // 修改密码
            String newPassword = newPasswordEditText.getText().toString().trim();
            String newPasswordConfirm = newPasswordConfirmEditText.getText().toString().trim();
            // localAccount was set by onAuthCodeVerifySuccess before this page could be shown.
            // verifyPasswordFormat below returns null when both entries pass.
            if (TextUtils.equals(newPassword, localAccount.getAccount())) {
                showToast("新密码不能与账号相同");
                return;
            }
            String errorMessage = CheckUtils.verifyPasswordFormat(newPassword, newPasswordConfirm);
            if (errorMessage != null) {
                showToast(errorMessage);
                return;
            }
            showLoading();
            // The token from the verified account goes with the request; the loading dialog is
            // hidden by either reset callback.
            mPresenter.resetPassword(phoneNumber, localAccount.getToken(), newPassword);
        }
    }

    /**
     * 请求发送验证码
     * @param phoneNumber 手机号
     */
    private void requestAuthCode(String phoneNumber) {
        // Loading stays up until onSendAuthCodeSuccess or onSendAuthCodeFailure hides it.
        showLoading();
        mPresenter.requestAuthCode(phoneNumber);
    }

    @Override
    public void onTextChange(String text, boolean isComplete) {
        // Partial input is ignored; only a complete code triggers verification, and the verify
        // callbacks hide the loading dialog.
        if (isComplete) {
            showLoading();
            verifyAuthCode(text);
        }
    }

    /**
     * Shutting down the executor stops further periodic ticks. Nulling the field lets
     * startCountdown build a fresh timer, because it returns early while a timer exists.
     */
    private void resetCountdown() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    /**
     * 显示登录页面
     */
    private void showAccountLoginDialog() {
        // Closes this dialog, the FAQ dialog and any open login dialog before opening a login
        // dialog for the verified account.
        UiManager.getInstance().dismissRetrieveServiceDialog();
        UiManager.getInstance().dismissAccountFAQDialog();
        UiManager.getInstance().dismissAccountLoginDialog();
        UiManager.getInstance().showAccountLoginDialog(localAccount);
    }

    /**
     * 上次登录账号信息
     */
    private void showLastAccountLoginHistoryPage() {
        phoneNumberInputContainer.setVisibility(View.GONE);
        authCodeInputContainer.setVisibility(View.GONE);
        accountHistoryContainer.setVisibility(View.VISIBLE);
        passwordModifyContainer.setVisibility(View.GONE);
        // A null account or an empty value shows "N/A" instead of the formatted template.
        if (localAccount == null || TextUtils.isEmpty(localAccount.getAccount())) {
            lastLoginAccountTextView.setText("N/A");
        } else {
            lastLoginAccountTextView.setText(String.format(getString("hg6kw_template_last_login_account"), localAccount.getAccount()));
        }
        if (localAccount == null || TextUtils.isEmpty(localAccount.getDate())) {
            lastLoginTimeTextView.setText("N/A");
        } else {
            lastLoginTimeTextView.setText(String.format(getString("hg6kw_template_last_login_date"), localAccount.getDate()));
        }
    }

    /**
     * 修改密码页面
     */
    private void showPasswordModifyPage() {
        phoneNumberInputContainer.setVisibility(View.GONE);
        authCodeInputContainer.setVisibility(View.GONE);
        accountHistoryContainer.setVisibility(View.GONE);
        passwordModifyContainer.setVisibility(View.VISIBLE);
        // Both fields are cleared on every entry, so a previously typed password does not persist
        // between visits.
        newPasswordEditText.setText("");
        newPasswordConfirmEditText.setText("");
    }

    /**
     * 输入手机验证码页面
     */
    private void showPhoneAuthCodePage() {
        // The logo is hidden on the code page; showPhoneNumberInputPage restores it according to
        // the channel config.
        showLogo(false);
        backView.setVisibility(View.VISIBLE);
        phoneNumberInputContainer.setVisibility(View.GONE);
        authCodeInputContainer.setVisibility(View.VISIBLE);
        accountHistoryContainer.setVisibility(View.GONE);
        passwordModifyContainer.setVisibility(View.GONE);
        phoneNumberDescTextView.setText(String.format(getString("hg6kw_template_verification_code_sent"), phoneNumber));
        authCodeInputText.requestFocus();
        // 开始倒计时任务
        startCountdown();
    }

    /**
     * 输入手机号页面
     */
    private void showPhoneNumberInputPage() {
        // Resets the field and then refills it with the last number that received a code.
        // Returning from the code page therefore shows that number with the cursor at its end,
        // while after phoneNumber was cleared the field stays empty.
        phoneNumberInputContainer.setVisibility(View.VISIBLE);
        authCodeInputContainer.setVisibility(View.GONE);
        accountHistoryContainer.setVisibility(View.GONE);
        passwordModifyContainer.setVisibility(View.GONE);
        showLogo(ChannelManager.getInstance().getConfigInfo().getShowSdkLogo());
        phoneNumberEditText.setText("");
        clearPhoneNumberImageView.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEditText.setText(phoneNumber);
            phoneNumberEditText.setSelection(phoneNumber.length());
            clearPhoneNumberImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timers
     */
    private void startCountdown() {
        // A countdown has already started, for example on returning to the code page with the same
        // number. Its remaining time is kept, or after it has run out the resend label stays.
        if (scheduledExecutorService != null) return;
        // Until the tick at 0 re-enables it, the resend label cannot be clicked and has no
        // underline.
        countdownTextView.setClickable(false);
        countdownTextView.setPaintFlags(countdownTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The tick stops the executor through this captured reference, because the field may
        // already be null or point at a newer timer.
        final ScheduledExecutorService timer = scheduledExecutorService;
        // Ticks run every second on the executor thread, starting immediately. For example, the
        // tick at 0 s shows 120 and the tick at 120 s shows 0 and enables resend. The tick at 121
        // s sees -1 and stops this timer only, as a resend may already have started another.
        currentTime = AUTH_CODE_INTERVAL;
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // currentTime is only read and changed on the executor's single thread; the UI
                // gets a copy of the value through updateAuthTimerState.
                if (currentTime < 0) {
                    timer.shutdown();
                } else {
                    updateAuthTimerState(currentTime);
                    currentTime--;
                }
            }
        }, 0L, 1, TimeUnit.SECONDS);
    }

    /**
     * Ticks arrive on the executor thread, so the view change is posted to the UI thread. At 0 the
     * label becomes an underlined, clickable resend link in the theme colour; any other value
     * fills the retry template with the remaining seconds.
     */
    private void updateAuthTimerState(final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (time == 0) {
                    countdownTextView.setClickable(true);
                    countdownTextView.setText(getString("hg6kw_sms_code_resend"));
                    countdownTextView.setTextColor(getContext().getResources().getColor(loadColor("theme_brown")));
                    countdownTextView.setPaintFlags(countdownTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    countdownTextView.setText(String.format(getString("hg6kw_template_retry_interval"), time));
                }
            }
        });
    }

    /**
     * 密码输入框
     */
    private void initPasswordInputWidget() {
        // Both password fields start masked with their checkboxes unchecked. Each toggle swaps the
        // transformation and restores the saved selection, so the cursor stays where it was after
        // the text is shown or hidden again.
        newPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordVisibleCheckbox.setChecked(false);
        newPasswordVisibleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int selection = newPasswordEditText.getSelectionStart();
                if (isChecked) {
                    newPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPasswordEditText.setSelection(selection);
            }
        });
        newPasswordConfirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordConfirmVisibleCheckbox.setChecked(false);
        newPasswordConfirmVisibleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int selection = newPasswordConfirmEditText.getSelectionStart();
                if (isChecked) {
                    newPasswordConfirmEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPasswordConfirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPasswordConfirmEditText.setSelection(selection);
            }
        });
    }

    /**
     * 文本变化监听
     */
    private final TextWatcher phoneNumberTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift as
            // text appears or disappears.
            int visibility = TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE;
            clearPhoneNumberImageView.setVisibility(visibility);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 抖动
     */
    @Override
    protected void shakeDialog() {
        super.shakeDialog();
        // Clears the code boxes after a failed verification so the user can type a new code from
        // the start.
        authCodeInputText.setText("");
    }

    /**
     * P层回调
     */
    @Override
    public void setPresenter(RetrieveServiceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        // Paired with hideLoading, which every presenter callback calls first.
        UiManager.getInstance().showLoadingDialog(mActivity, "请稍后...");
    }

    private void verifyAuthCode(final String authCode) {
        // The presenter call runs 500 ms later on the main handler and reads phoneNumber only
        // then. If the dialog is dismissed within that window the request is still sent, but the
        // detached presenter drops the reply.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.verifyAuthCode(phoneNumber, authCode, customerServiceType);
            }
        }, 500);
    }

    @Override
    public void onAuthCodeVerifyFailure(String message) {
        // Failure keeps the user on the code page, and shakeDialog clears the input.
        hideLoading();
        showToast(message);
        shakeDialog();
    }

    @Override
    public void onAuthCodeVerifySuccess(LocalAccount existAccount) {
        hideLoading();
        // Stopping the countdown here means a later code request starts a fresh 120-second timer
        // instead of resuming this one.
        resetCountdown();
        authCodeInputText.setText("");
        localAccount = existAccount;
        // With any type other than FIND_ACCOUNT or FIND_PASSWORD, no page change follows.
        if (customerServiceType == CustomerServiceType.FIND_ACCOUNT) {
            // 上次登录账号信息
            showLastAccountLoginHistoryPage();
        } else if (customerServiceType == CustomerServiceType.FIND_PASSWORD) {
            // 修改密码
            showPasswordModifyPage();
        }
    }

    @Override
    public void onPasswordResetFailure(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onPasswordResetSuccess() {
        hideLoading();
        // Ends the flow on the login dialog for the verified account; showAccountLoginDialog
        // closes these same dialogs again before opening it.
        UiManager.getInstance().dismissRetrieveServiceDialog();
        UiManager.getInstance().dismissAccountFAQDialog();
        showAccountLoginDialog();
    }

    @Override
    public void onSendAuthCodeFailure(String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onSendAuthCodeSuccess() {
        hideLoading();
        // Commits the pending number only after the server has accepted it.
        phoneNumber = currentPhoneNumber;
        // Must run before showPhoneAuthCodePage, because startCountdown returns early while an
        // executor exists; this makes a resend restart the countdown from 120.
        resetCountdown();
        showPhoneAuthCodePage();
        showToast(getString("hg6kw_toast_sms_code_sent"));
    }

    public void setCustomerServiceType(CustomerServiceType customerServiceType) {
        // Read when a complete code is verified and again when its result is routed, so it must be
        // set before the code is entered.
        this.customerServiceType = customerServiceType;
    }
}
