/*
 * Connects the phone login dialog to the account repository: it requests an SMS code, then logs in
 * with number and code, and reports each result to the view. The constructor stores the view and
 * hands itself to it, and onDetached clears the view. Each callback checks the view first, so
 * results that arrive after the dialog closes only skip the view update.
 */
package com.obnofen.sdk.ui.phonelogin;

import android.text.TextUtils;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter {
    private PhoneLoginContract.View mPhoneLoginView;

    public PhoneLoginPresenter(PhoneLoginContract.View view) {
        mPhoneLoginView = CheckUtils.checkNotNull(view, "PhoneLoginView is null");
        mPhoneLoginView.setPresenter(this);
    }


    @Override
    public void onDetached() {
        mPhoneLoginView = null;
    }

    @Override
    public void requestAuthCode(String phoneNumber) {
        // Both outcomes reach the view only while it is still attached; the view's own handlers
        // close the loading dialog.
        AccountRepository.sendSmsCodeForLogin(phoneNumber, new RepositoryCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (mPhoneLoginView != null) {
                    mPhoneLoginView.onSendCodeSuccess();
                }
            }

            @Override
            public void onFailure(HttpCode code, String message) {
                if (mPhoneLoginView != null) {
                    mPhoneLoginView.onSendCodeFailure(message);
                }
            }
        });
    }

    @Override
    public void requestLoginWithCode(String phoneNumber, String authCode) {
        AccountRepository.phoneLoginViaCode(phoneNumber, authCode, new RepositoryCallback<UserAccount>() {
            @Override
            public void onSuccess(UserAccount userAccount) {
                // A value of "1" marks the account as newly registered by this login, which fires
                // the register event before the account is saved.
                if (TextUtils.equals(userAccount.getIsPhoneReg(), "1")) {
                    HgAccountManager.getInstance().onAccountRegister();
                }
                // Stored with an empty password, plus the token and auto-login state from the
                // response.
                HgAccountManager.getInstance().saveLocalAccount(userAccount.getUserName(), "", userAccount.getToken(), userAccount.getAutoLoginState());
                // The account steps run even if the view has been detached; only the view
                // notification below is guarded.
                HgAccountManager.getInstance().onPreLoginSuccess(userAccount);
                if (mPhoneLoginView != null) {
                    mPhoneLoginView.onPhoneLoginSuccess();
                }
            }

            @Override
            public void onFailure(HttpCode code, String message) {
                if (mPhoneLoginView != null) {
                    mPhoneLoginView.onPhoneLoginFailure(message);
                }
            }
        });
    }
}
