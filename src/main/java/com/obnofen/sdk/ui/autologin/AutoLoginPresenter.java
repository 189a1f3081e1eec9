/*
 * Chooses between two repository logins by whether a password was saved. A null or empty password
 * takes the token path (phoneTokenLogin), and anything else takes account-and-password login. On
 * success, both paths save the account locally with the returned token and auto-login state, fire
 * onPreLoginSuccess on HgAccountManager, and then notify the view. On failure, both pass the error
 * message to the view. The view reference is cleared by onDetached, and each callback checks it
 * because responses can arrive after the dialog is gone.
 */
package com.obnofen.sdk.ui.autologin;

import android.text.TextUtils;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

public class AutoLoginPresenter implements AutoLoginContract.Presenter {

    private AutoLoginContract.View mAutoLoginView;
    public AutoLoginPresenter(AutoLoginContract.View view) {
        // Rejects a null view with the given message, then registers itself with the view so that
        // each side holds the other.
        mAutoLoginView = CheckUtils.checkNotNull(view, "AutoLoginView is null");
        mAutoLoginView.setPresenter(this);
    }


    /**
     * 普通账号自动登录
     * @param account 账号
     * @param pwd 密码
     */
    private void accountAutoLogin(final String account, final String pwd) {
        AccountRepository.accountLogin(account, pwd, new RepositoryCallback<UserAccount>() {
            @Override
            public void onFailure(HttpCode httpCode, String errMsg) {
                // Unlike the token path, this failure branch reports only to the view and does not
                // call HgAccountManager.onLoginFailure.
                if (mAutoLoginView != null) {
                    mAutoLoginView.onAutoLoginFailure(errMsg);
                }
            }
            @Override
            public void onSuccess(UserAccount userAccount) {
                // 获取用户账号登陆信息
                HgAccountManager.getInstance().saveLocalAccount(account, pwd, userAccount.getToken(), userAccount.getAutoLoginState());
                // 调用用户登录完成事件
                HgAccountManager.getInstance().onPreLoginSuccess(userAccount);
                if (mAutoLoginView != null) {
                    mAutoLoginView.onAutoLoginSuccess();
                }
            }
        });
    }

    private void phoneAutoLogin(final String account, final String qmGameToken) {

        // Sends the saved token instead of a password. The account argument is passed through as
        // received.
        AccountRepository.phoneTokenLogin(account, qmGameToken, new RepositoryCallback<UserAccount>() {
            @Override
            public void onFailure(HttpCode httpCode, String errMsg) {
                HgAccountManager.getInstance().onLoginFailure(errMsg);
                if (mAutoLoginView != null) {
                    mAutoLoginView.onAutoLoginFailure(errMsg);
                }

            }

            // Saves the server's user name, not the account that was passed in, with an empty
            // password. A later auto login therefore takes the token path again, since
            // TextUtils.isEmpty("") is true.
            @Override
            public void onSuccess(UserAccount userAccount) {
                // 获取用户手机登陆信息
                HgAccountManager.getInstance().saveLocalAccount(userAccount.getUserName(), "", userAccount.getToken(),userAccount.getAutoLoginState());
                // 调用用户登录完成事件
                HgAccountManager.getInstance().onPreLoginSuccess(userAccount);
                if (mAutoLoginView != null) {
                    mAutoLoginView.onAutoLoginSuccess();
                }
            }
        });
    }

    @Override
    public void onDetached() {
        mAutoLoginView = null;
    }

    @Override
    public void requestAutoLogin(String account, String password, String token) {
        // For example, a password of "" or null calls phoneAutoLogin(account, token). A non-empty
        // password ignores the token.
        if (TextUtils.isEmpty(password)) {
            phoneAutoLogin(account, token);
        } else {
            accountAutoLogin(account, password);
        }
    }
}
