/*
 * Connects the recovery dialog's view contract to the static AccountRepository calls. Each request
 * wraps the repository result in a callback that forwards to the view only while it is attached.
 * The constructor registers itself with the view, and onDetached clears the view so that replies
 * arriving after dismissal are ignored.
 */
package com.obnofen.sdk.ui.retrieveservice;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.ui.CustomerServiceType;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

public class RetrieveServicePresenter implements RetrieveServiceContract.Presenter {
    /**
     * Becomes null after onDetached; every callback checks it before use.
     */
    private RetrieveServiceContract.View mRetrieveServiceView;

    public RetrieveServicePresenter(RetrieveServiceContract.View view) {
        // A view is required, and the presenter hands itself to that view at once.
        this.mRetrieveServiceView = CheckUtils.checkNotNull(view, "RetrieveServiceView is null");
        this.mRetrieveServiceView.setPresenter(this);
    }

    @Override
    public void onDetached() {
        mRetrieveServiceView = null;
    }

    /**
     * 1. 发送短信
     * {@link AccountRepository#sendSmsCodeForAccountRetrieval(String, RepositoryCallback)}
     * 2. 回调结果
     */
    @Override
    public void requestAuthCode(String phoneNumber) {
        // The view can be detached while the SMS request is in flight, hence the null check in
        // both branches.
        AccountRepository.sendSmsCodeForAccountRetrieval(phoneNumber, new RepositoryCallback<Void>() {
            @Override
            public void onFailure(HttpCode code, String msg) {
                if (mRetrieveServiceView != null) {
                    mRetrieveServiceView.onSendAuthCodeFailure(msg);
                }
            }

            @Override
            public void onSuccess(Void o) {
                if (mRetrieveServiceView != null) {
                    mRetrieveServiceView.onSendAuthCodeSuccess();
                }
            }
        });
    }

    /**
     * 1. 修改密码
     * {@link AccountRepository#resetPassword(String, String, String, RepositoryCallback)}
     * 2. 回调结果
     */
    @Override
    public void resetPassword(String phoneNumber, String token, String newPassword) {
        // The repository takes the new password before the token, unlike this method's parameter
        // order.
        AccountRepository.resetPassword(phoneNumber, newPassword, token, new RepositoryCallback<Void>() {
            @Override
            public void onFailure(HttpCode code, String msg) {
                if (mRetrieveServiceView != null) {
                    mRetrieveServiceView.onPasswordResetFailure(msg);
                }
            }

            @Override
            public void onSuccess(Void o) {
                if (mRetrieveServiceView != null) {
                    mRetrieveServiceView.onPasswordResetSuccess();
                }
            }
        });
    }

    /**
     * 1. 校验验证码
     * 2. 回调结果
     */
    @Override
    public void verifyAuthCode(String phoneNumber, String authCode, CustomerServiceType customerServiceType) {
        // One callback serves both verification endpoints, since both deliver a LocalAccount.
        RepositoryCallback<LocalAccount> callback = new RepositoryCallback<LocalAccount>() {
            @Override
            public void onFailure(HttpCode code, String msg) {
                if (mRetrieveServiceView != null) {
                    mRetrieveServiceView.onAuthCodeVerifyFailure(msg);
                }
            }

            @Override
            public void onSuccess(LocalAccount res) {
                if (mRetrieveServiceView != null) {
                    mRetrieveServiceView.onAuthCodeVerifySuccess(res);
                }
            }
        };
        // Only FIND_PASSWORD and FIND_ACCOUNT send a request; for any other type, such as DEFAULT,
        // nothing is sent and no callback runs.
        if (customerServiceType == CustomerServiceType.FIND_PASSWORD) {
            // 修改密码
            AccountRepository.verifyAuthCodeForRetrievePassword(phoneNumber, authCode, callback);
        } else if (customerServiceType == CustomerServiceType.FIND_ACCOUNT) {
            // 账号信息
            AccountRepository.verifyAuthCodeForRetrieveAccount(phoneNumber, authCode, callback);
        }
    }
}
