/*
 * Acts as the view for PhoneAuthPresenter without inflating any content of its own. show() starts
 * carrier auth through the presenter instead of displaying this dialog. Each outcome becomes
 * UiManager calls that close this dialog and open the loading, phone login or account login
 * dialog. dismiss cancels carrier auth and detaches the presenter, after which the presenter skips
 * view updates.
 */
package com.obnofen.sdk.ui.phoneauth;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import quick.login.core.auth.manager.PhoneAuthManager;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * 手机sdk授权登陆Dialog
 */
public class PhoneSDKAuthDialog extends Dialog implements PhoneAuthContract.View {

    /**
     * Held weakly, so this dialog does not keep an activity alive; show() dismisses instead once
     * the reference is cleared.
     */
    private final WeakReference<Activity> mActivityRef;
    private PhoneAuthContract.Presenter mPresenter;

    public PhoneSDKAuthDialog(Activity activity) {
        super(activity);

        mActivityRef = new WeakReference<>(activity);
        // The presenter's constructor calls setPresenter(this) back, so mPresenter is set there
        // first and then set to the same object by this line.
        mPresenter = new PhoneAuthPresenter(this);
    }

    @Override
    public void show() {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            dismiss();
            return;
        }

        // Nothing is displayed here; the presenter either starts carrier auth or redirects to the
        // phone login dialog.
        mPresenter.showPhoneAuthLogin(activity);
    }

    @Override
    public void dismiss() {
        Logger.log("dismiss PhoneSDKAuthDialog");
        // Carrier auth is cancelled first, then the presenter is detached so its later callbacks
        // skip this view.
        PhoneAuthManager.getInstance().cancelAuth();
        mPresenter.onDetached();
    }

    @Override
    public void setPresenter(PhoneAuthContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showAccountLogin() {
        // This dialog is closed before the account login dialog opens.
        UiManager.getInstance().dismissPhoneAuthLoginDialog();
        UiManager.getInstance().showAccountLoginDialog();
    }

    @Override
    public void onLoginFailure(String errorMessage) {
        hideLoading();
        Toast.makeText(mActivityRef.get(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        UiManager.getInstance().showLoadingDialog(mActivityRef.get(), "请稍后");
    }

    @Override
    public void hideLoading() {
        // Both the carrier SDK's own loading and the UiManager loading dialog are closed, since
        // either may be showing.
        PhoneAuthManager.getInstance().dismissAuthLoading();
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        UiManager.getInstance().dismissPhoneAuthLoginDialog();
    }

    @Override
    public void showPhoneLogin(boolean isOpenPhoneSdkAuth) {
        UiManager.getInstance().dismissPhoneAuthLoginDialog();
        UiManager.getInstance().showPhoneLoginDialog(isOpenPhoneSdkAuth);
    }
}
