/*
 * Drives one-tap carrier phone login. showPhoneAuthLogin either hands the activity and a shared
 * callback to the PhoneAuthManager singleton or, when that service reports it is unavailable,
 * sends the view to the ordinary phone login dialog. A carrier token delivered to the callback is
 * posted to the server through AccountRepository. A returned UserAccount is saved and announced
 * through HgAccountManager before the view is told that login succeeded. The view is the only
 * shared state: onDetached clears it, and the asynchronous paths check it for null, so results
 * that arrive after detaching are only logged or applied to account state.
 */
package com.obnofen.sdk.ui.phoneauth;

import android.app.Activity;
import android.text.TextUtils;

import quick.login.core.auth.manager.PhoneAuthManager;
import quick.login.core.callback.listener.PhoneAuthCallback;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.common.utils.Logger;
import com.zennerel.extension.net.models.HttpCode;

public class PhoneAuthPresenter implements PhoneAuthContract.Presenter {

    /**
     * Set in the constructor and cleared by onDetached; the callbacks test it before every use.
     */
    private PhoneAuthContract.View mPhoneAuthView;

    /**
     * The same callback instance goes to every startPhoneAuth call, so all carrier results come
     * back through this presenter.
     */
    final PhoneAuthCallback phoneAuthCallback = new PhoneAuthCallback() {
        @Override
        public void onTokenSuccess(String accessCode, String operator) {
            Logger.log(String.format("PhoneAuthPresenter#onTokenSuccess, carrier = %s", operator));
            // The token and carrier name go straight to server verification; the UI does not
            // change until verifyTokenViaServer shows the loading state.
            verifyTokenViaServer(accessCode, operator);
        }

        public void onTokenFailure(int code, String errorMessage) {
            Logger.log(String.format("PhoneAuthPresenter#onTokenFailure: %s", errorMessage));
            if (mPhoneAuthView != null) {
                mPhoneAuthView.onLoginFailure(errorMessage);
            }
        }

        @Override
        public void onSignInSwitch(int signInType) {
            Logger.log("onSignInSwitch type = " + signInType);
            // 0 falls back to the phone login dialog with SDK auth enabled, 1 opens account login.
            // Any other value, or a switch after the dialog was dismissed, is only logged.
            if (mPhoneAuthView == null) {
                return;
            }
            if (signInType == 0) {
                mPhoneAuthView.showPhoneLogin(true);
            } else if (signInType == 1) {
                mPhoneAuthView.showAccountLogin();
            }
        }

        // Carrier auth cannot serve the request, so fall back to the phone login dialog with SDK
        // auth turned off.
        public void onServiceNotAvailable() {
            if (mPhoneAuthView != null) {
                mPhoneAuthView.showPhoneLogin(false);
            }
        }

        // A cancel from the auth page changes nothing in the presenter or the view.
        @Override
        public void onAuthCancel() {

        }
    };

    public PhoneAuthPresenter(PhoneAuthContract.View phoneAuthView) {
        // The view must be non-null; it is registered back through setPresenter, so each side
        // holds the other.
        mPhoneAuthView = CheckUtils.checkNotNull(phoneAuthView, "phoneAuthView is null.");
        mPhoneAuthView.setPresenter(this);
    }

    @Override
    public void onDetached() {
        mPhoneAuthView = null;
    }

    @Override
    public void showPhoneAuthLogin(Activity activity) {
        if (PhoneAuthManager.getInstance().isAvailable()) {
            PhoneAuthManager.getInstance().startPhoneAuth(activity, phoneAuthCallback);
        } else {
            // The service is unavailable before auth starts, so go straight to phone login with
            // SDK auth turned off.
            mPhoneAuthView.showPhoneLogin(false);
        }
    }

    private void verifyTokenViaServer(String token, String operator) {
        if (mPhoneAuthView != null) {
            // Loading covers the server round trip; the view hides it again in both onLoginSuccess
            // and onLoginFailure.
            mPhoneAuthView.showLoading();
        }
        AccountRepository.requestVerifyPhoneAuthToken(token, operator, new RepositoryCallback<UserAccount>() {
            @Override
            public void onSuccess(UserAccount userAccount) {
                Logger.log(String.format("PhoneAuthPresenter#verifyTokenViaServerSuccess: loginResult=%s", userAccount));

                // Only an isPhoneReg value of exactly "1" fires the registration hook; null or any
                // other value skips it.
                if (TextUtils.equals(userAccount.getIsPhoneReg(), "1")) {
                    HgAccountManager.getInstance().onAccountRegister();
                }
                // The account is stored locally, with an empty string as the second argument,
                // before onPreLoginSuccess runs; both steps run even if the view has been
                // detached.
                HgAccountManager.getInstance().saveLocalAccount(userAccount.getUserName(), "", userAccount.getToken(), userAccount.getAutoLoginState());
                HgAccountManager.getInstance().onPreLoginSuccess(userAccount);
                // Only the UI notice depends on the view still being attached; the account work
                // above has already run.
                if (mPhoneAuthView != null) {
                    mPhoneAuthView.onLoginSuccess();
                }
            }

            @Override
            public void onFailure(HttpCode httpCode, String errorMessage) {
                Logger.log(String.format("PhoneAuthPresenter#login failure: %s", errorMessage));
                if (mPhoneAuthView != null) {
                    mPhoneAuthView.onLoginFailure(errorMessage);
                }
            }
        });
    }
}
