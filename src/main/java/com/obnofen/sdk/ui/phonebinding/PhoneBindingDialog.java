/*
 * A two-page phone binding dialog. The first page checks an entered phone number and asks
 * PhoneBindingPresenter for an SMS code. Once the send succeeds, the second page shows that number
 * and a code input with a resend countdown. A finished code entry sends the bind request; success
 * closes the dialog and reports to HgAccountManager, while failure shows the error and shakes the
 * dialog. phoneNumber holds the number a code was last sent to, and the countdown runs on a
 * single-thread scheduler that is null whenever no countdown is running.
 */
package com.obnofen.sdk.ui.phonebinding;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.obnofen.sdk.ui.widget.UnderLineInputText;
import com.zennerel.extension.common.utils.CheckUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 手机验证
 */
public class PhoneBindingDialog extends AccountBaseDialog implements UnderLineInputText.OnTextChangeListener, PhoneBindingContract.View {

    public final static int SOURCE_LOGIN_BINDING = 0;
    public final static int SOURCE_REDBAG_BINDING = 1;

    PhoneBindingContract.Presenter mPresenter;

    /**
     * Passed to HgAccountManager on success and on cancel; it is LoginSuccess unless
     * setInvokeSource replaces it.
     */
    private InvokeSource invokeSource = InvokeSource.LoginSuccess;

    private View phoneNumberInputContainer;
    private EditText phoneNumberEditText;
    private ImageView clearPhoneNumberImageView;
    private View openPhoneAuthPageView;

    private View authCodeInputContainer;
    private TextView phoneNumberDescTextView;
    private UnderLineInputText authCodeInputText;
    private TextView countdownTextView;
    private View backView;

    /**
     * The countdown starts at this many seconds and ticks once per second.
     */
    private int authCodeInterval = 120;
    private int currentTime = 0;
    ScheduledExecutorService scheduledExecutorService;

    /**
     * The number most recently entered; it becomes phoneNumber only when onSendCodeSuccess
     * confirms that a code was sent.
     */
    private String currentPhoneNumber;
    private String phoneNumber;

    public PhoneBindingDialog(Activity activity) {
        super(activity);

        mPresenter = new PhoneBindingPresenter(this);
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_phone_binding");
    }

    @Override
    protected void initView() {
        phoneNumberInputContainer = findViewById(loadId("container_phone_number_input"));
        phoneNumberEditText = findViewById(loadId("et_phone_number"));
        clearPhoneNumberImageView = findViewById(loadId("iv_clear_phone_number"));
        openPhoneAuthPageView = findViewById(loadId("view_open_phone_auth_page"));

        authCodeInputContainer = findViewById(loadId("container_auth_code_input"));
        phoneNumberDescTextView = findViewById(loadId("tv_phone_number_desc"));
        authCodeInputText = findViewById(loadId("view_input_text_auth_code"));
        countdownTextView = findViewById(loadId("tv_countdown"));
        backView = findViewById(getBackButtonId());

        authCodeInputText.setOnTextChangeListener(this);
        phoneNumberEditText.addTextChangedListener(phoneNumberTextChangeListener);
        clearPhoneNumberImageView.setOnClickListener(this);
        openPhoneAuthPageView.setOnClickListener(this);
        countdownTextView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showPhoneNumberInputPage();
    }

    private void showPhoneAuthCodePage() {
        showLogo(false);
        backView.setVisibility(View.VISIBLE);
        phoneNumberInputContainer.setVisibility(View.GONE);
        authCodeInputContainer.setVisibility(View.VISIBLE);
        // The template is filled with the confirmed phoneNumber, not with the text currently in
        // the input.
        phoneNumberDescTextView.setText(String.format(getString("hg6kw_template_verification_code_sent"), phoneNumber));
        authCodeInputText.requestFocus();
        // startCountdown does nothing while a countdown is already running, so going back and
        // reopening this page for the same number keeps the current timer.
        startCountdown();
    }

    private void showPhoneNumberInputPage() {
        // Logo visibility follows the channel config on this page, while the code page always
        // hides it.
        showLogo(ChannelManager.getInstance().getConfigInfo().getShowSdkLogo());
        backView.setVisibility(View.VISIBLE);
        clearPhoneNumberImageView.setVisibility(View.INVISIBLE);
        // Coming back from the code page restores the confirmed number with the cursor at its end,
        // and the clear icon is shown because there is text.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEditText.setText(phoneNumber);
            phoneNumberEditText.setSelection(phoneNumber.length());
            clearPhoneNumberImageView.setVisibility(View.VISIBLE);
        }
        phoneNumberInputContainer.setVisibility(View.VISIBLE);
        authCodeInputContainer.setVisibility(View.GONE);
    }

    private void startCountdown() {
        // A running countdown is never restarted here; onSendCodeSuccess calls resetCountdown
        // first when it needs a fresh one.
        if (scheduledExecutorService != null) {
            return;
        }
        countdownTextView.setClickable(false);
        // The underline is removed while counting; updateAuthTimerState adds it back at zero.
        countdownTextView.setPaintFlags(countdownTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        currentTime = authCodeInterval;
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Trace with 120: ticks show 120 down to 1 as retry text, the tick at 0 turns on
                // resend, and the next tick sees -1 and shuts down the scheduler.
                if(currentTime<0){
                    resetCountdown();
                    return;
                }
                updateAuthTimerState(currentTime);
                currentTime--;
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void resetCountdown() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    private void updateAuthTimerState(final int time) {
        // Ticks run on the scheduler thread, so the view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At zero the label becomes a clickable, underlined resend link in the theme
                // color.
                if (time == 0) {
                    countdownTextView.setClickable(true);
                    countdownTextView.setText(getString("hg6kw_sms_code_resend"));
                    countdownTextView.setTextColor(getContext().getResources().getColor(loadColor("theme_brown")));
                    countdownTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    countdownTextView.setText(String.format(getString("hg6kw_template_retry_interval"), time));
                }
            }
        });
    }

    private final TextWatcher phoneNumberTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown only while the field holds text.
            int visibility = TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE;
            clearPhoneNumberImageView.setVisibility(visibility);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v == clearPhoneNumberImageView) {
            phoneNumberEditText.setText("");
            return;
        }

        if (v == openPhoneAuthPageView) {
            // The number is trimmed, so leading or trailing spaces do not fail the empty or format
            // checks.
            currentPhoneNumber = phoneNumberEditText.getText().toString().trim();
            if (TextUtils.isEmpty(currentPhoneNumber)) {
                showToast("手机号不能为空");
                return;
            }
            if (!CheckUtils.checkPhoneFormat(currentPhoneNumber)) {
                showToast("手机号格式错误");
                return;
            }

            // A code was already sent to this same number, so the code page reopens without a new
            // request.
            if (TextUtils.equals(currentPhoneNumber, phoneNumber)) {
                showPhoneAuthCodePage();
                return;
            }

            requestAuthCode(currentPhoneNumber);
            return;
        }

        if (v == countdownTextView) {
            // Resend always uses the confirmed number, not whatever the input holds now.
            requestAuthCode(phoneNumber);
            return;
        }

        if (v == backView) {
            // From the code page, back returns to number entry; from number entry, it closes the
            // dialog and reports a cancel.
            if (authCodeInputContainer.getVisibility() == View.VISIBLE) {
                showPhoneNumberInputPage();
            } else {
                UiManager.getInstance().dismissPhoneBindingDialog();
                HgAccountManager.getInstance().onBindingCancel(invokeSource);
            }
            return;
        }
    }


    @Override
    protected void shakeDialog() {
        super.shakeDialog();

        // The code input is cleared after the shake, so the user types the whole code again.
        authCodeInputText.setText("");
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Shutting down the scheduler stops the ticks from posting updates to a closed dialog.
        resetCountdown();
        mPresenter.onDetached();
    }

    @Override
    public void onTextChange(final String code, boolean insertFinish) {
        if (insertFinish) {
            showLoading();
            // The bind request waits 500 ms on mainHandler after the code is complete, with
            // loading already shown.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.requestPhoneBinding(phoneNumber, code);
                }
            }, 500);
        }
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog(mActivity, "请稍后...");
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void onSendCodeSuccess() {
        hideLoading();
        // Only now does the entered number become the confirmed one that resend and binding use.
        phoneNumber = currentPhoneNumber;
        // Resetting first lets startCountdown begin a fresh countdown from authCodeInterval, even
        // if the previous one was still running.
        resetCountdown();
        showPhoneAuthCodePage();
        showToast(getString("hg6kw_toast_sms_code_sent"));
    }

    @Override
    public void onSendCodeFailure(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onPhoneBindingSuccess() {
        hideLoading();
        UiManager.getInstance().dismissPhoneBindingDialog();
        HgAccountManager.getInstance().onBindingSuccess(invokeSource);
    }

    @Override
    public void onPhoneBindingFailure(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
        // shakeDialog also clears the code input for another attempt.
        shakeDialog();
    }

    @Override
    public void setPresenter(PhoneBindingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void requestAuthCode(String phoneNumber) {
        showLoading();
        mPresenter.requestAuthCode(phoneNumber);
    }

    public void setInvokeSource(InvokeSource invokeSource) {
        this.invokeSource = invokeSource;
    }
}
