/*
 * Presenter for real-name authentication. It takes the name and ID number from the view, sends
 * them with the current account's user name to AccountRepository, and routes the result back. The
 * view reference is cleared by onDetached, and the callbacks check for that before touching the
 * view.
 */
package com.obnofen.sdk.ui.realname;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

public class RealNameAuthenticationPresenter implements RealNameAuthenticationContract.Presenter {

    private RealNameAuthenticationContract.View mRealNameAuthView;

    public RealNameAuthenticationPresenter(RealNameAuthenticationContract.View view) {
        // Binds in both directions: stores a non-null view and registers itself on that view as
        // its presenter.
        mRealNameAuthView = CheckUtils.checkNotNull(view, "RealNameAuthView is null");
        mRealNameAuthView.setPresenter(this);
    }

    @Override
    public void onDetached() {
        mRealNameAuthView = null;
    }

    @Override
    public void requestRealNameAuth(final InvokeSource invokeSource, final String name, final String idNumber) {
        // With no logged-in account, the request is not sent and the failure is reported at once.
        UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
        if (userAccount == null) {
            mRealNameAuthView.onRealNameAuthFailure("UserAccount为空");
            return;
        }
        AccountRepository.requestRealNameAuth(userAccount.getUserName(), name, idNumber, new RepositoryCallback<Integer>() {
            @Override
            public void onFailure(HttpCode httpCode, String message) {
                if (mRealNameAuthView == null) {
                    return;
                }
                // REQUEST_CALLBACK_ERROR goes to the logout path. Every other code is treated as
                // an ordinary failure that the user may retry.
                if (httpCode == HttpCode.REQUEST_CALLBACK_ERROR) {
                    mRealNameAuthView.onRealNameAuthLogout(message);
                } else {
                    mRealNameAuthView.onRealNameAuthFailure(message);
                }
            }

            @Override
            public void onSuccess(Integer age) {
                if (mRealNameAuthView != null) {
                    mRealNameAuthView.onRealNameAuthSuccess();
                }
                // Runs even when the view has been detached, so the account manager still records
                // the result. It receives the source, the name, the ID number and the age returned
                // by the repository.
                HgAccountManager.getInstance().onRealNameAuthSuccess(invokeSource, name, idNumber, age);
            }
        });
    }
}
