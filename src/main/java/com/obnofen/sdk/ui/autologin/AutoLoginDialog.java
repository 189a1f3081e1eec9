/*
 * Shows a spinning indicator and the last locally saved account, then after one second hands that
 * account's name, password and token to the presenter to log in automatically. The constructor
 * wires the dialog to AutoLoginPresenter, whose constructor calls setPresenter back on this view.
 * The presenter reports through onAutoLoginSuccess or onAutoLoginFailure, and both close the
 * dialog through UiManager. Tapping the switch-login text cancels the pending login before it
 * fires. Once the request has started, that text is disabled. dismiss detaches the presenter so
 * that late network callbacks skip the closed view.
 */
package com.obnofen.sdk.ui.autologin;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.ui.base.AccountBaseDialog;
import com.zennerel.extension.common.models.DialogType;

public class AutoLoginDialog extends AccountBaseDialog implements AutoLoginContract.View {

    /**
     * Runs on mainHandler after the delay and reads the account stored by initAutoLoginData, so it
     * must not run before that method. Disabling the switch link first stops the user switching
     * accounts while the request is in flight.
     */
    private final Runnable autoLoginRunnable = new Runnable() {
        @Override
        public void run() {
            final String loginAccount = mLastLocalAccount.getAccount();
            final String loginToken = mLastLocalAccount.getToken();
            final String loginPwd = mLastLocalAccount.getPassword();
            switchLoginTextView.setEnabled(false);
            mPresenter.requestAutoLogin(loginAccount, loginPwd, loginToken);
        }
    };

    /**
     * Set in initAutoLoginData and dereferenced straight away there and in autoLoginRunnable, so a
     * saved last account is expected to exist whenever this dialog is shown.
     */
    private LocalAccount mLastLocalAccount;

    private AutoLoginContract.Presenter mPresenter;
    private TextView accountTextView;

    private ImageView loadingImageView;

    private TextView switchLoginTextView;

    /**
     * The presenter's constructor already registers itself through setPresenter, so this
     * assignment stores the same reference again.
     */
    public AutoLoginDialog(Activity context) {
        super(context, DialogType.AutoLogin);
        mPresenter = new AutoLoginPresenter(this);
    }

    private void initAutoLoginData() {
        mLastLocalAccount = HgAccountManager.getInstance().getLastLoginLocalAccount();
        final String loginUserName = mLastLocalAccount.getAccount();
        accountTextView.setText(loginUserName);
        // The 1000 ms delay gives the user time to tap switch login before any request is sent.
        mainHandler.postDelayed(autoLoginRunnable, 1000); //延时1秒触发自动登录
    }

    private void initLoadingAnimation() {
        // Spins 0 to 360 degrees around the view's own centre (0.5 of its width and height), one
        // turn per 1500 ms at constant speed, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingImageView.startAnimation(rotateAnimation);
    }


    /**
     * 跳转切换账号操作
     */
    private void switchLogin() {
        // Removing the pending runnable first keeps an auto login from starting after the user has
        // chosen to switch accounts.
        mainHandler.removeCallbacks(autoLoginRunnable);
        UiManager.getInstance().dismissAutoLoginDialog();
        HgAccountManager.getInstance().onSwitchLogin();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the presenter's view reference; every presenter callback checks it for null
        // before calling back.
        mPresenter.onDetached();
    }

    @Override
    public void hideLoading() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void initData() {
        initLoadingAnimation();
        // Writes into accountTextView, so it relies on initView having already looked up the
        // views.
        initAutoLoginData();
    }

    @Override
    protected int initLayoutId() {
        return loadLayout("hg6kw_dialog_auto_login");
    }


    @Override
    protected void initView() {
        accountTextView = findViewById(loadId("tv_account"));
        loadingImageView = findViewById(loadId("iv_loading"));
        switchLoginTextView = findViewById(loadId("tv_switch_login"));
        // The dialog itself is the listener; onClick compares the clicked view with
        // switchLoginTextView.
        switchLoginTextView.setOnClickListener(this);
    }

    @Override
    public void onAutoLoginFailure(String message) {
        // There is no retry from here: the message is shown as a toast and the dialog closes.
        hideLoading();
        showToast(message);
        //关闭自动登录弹窗
        UiManager.getInstance().dismissAutoLoginDialog();
    }

    @Override
    public void onAutoLoginSuccess() {
        hideLoading();
        //关闭自动登录弹窗
        UiManager.getInstance().dismissAutoLoginDialog();
    }

    @Override
    public void onClick(View v) {
        if (v == switchLoginTextView) {
            switchLogin();
        }
    }

    @Override
    public void setPresenter(AutoLoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog();
    }


}
