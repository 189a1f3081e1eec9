/*
 * Runs the network side of phone binding for its view. requestAuthCode asks AccountRepository to
 * send an SMS code. requestPhoneBinding binds the number to the logged-in account using its user
 * name and sid together with the entered code. Each repository result goes to the view's matching
 * success or failure method, and onDetached clears the view so later results are dropped.
 */
package com.obnofen.sdk.ui.phonebinding;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

public class PhoneBindingPresenter implements PhoneBindingContract.Presenter {

    private PhoneBindingContract.View mPhoneBindingView;

    public PhoneBindingPresenter(PhoneBindingContract.View phoneBindingView) {
        // The view must be non-null and is handed this presenter through setPresenter, so each
        // side holds the other.
        mPhoneBindingView = CheckUtils.checkNotNull(phoneBindingView, "PhoneBindingView is null");
        mPhoneBindingView.setPresenter(this);
    }


    @Override
    public void onDetached() {
        mPhoneBindingView = null;
    }

    @Override
    public void requestAuthCode(String phoneNumber) {
        AccountRepository.sendSmsCodeForPhoneBinding(phoneNumber, new RepositoryCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (mPhoneBindingView != null) {
                    mPhoneBindingView.onSendCodeSuccess();
                }
            }

            @Override
            public void onFailure(HttpCode httpCode, String errorMessage) {
                if (mPhoneBindingView != null) {
                    mPhoneBindingView.onSendCodeFailure(errorMessage);
                }
            }
        });
    }

    @Override
    public void requestPhoneBinding(String phoneNumber, String authCodeInput) {
        // Binding needs a logged-in account; without one the view gets a failure at once and no
        // request is sent.
        UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
        if (userAccount == null) {
            mPhoneBindingView.onPhoneBindingFailure("当前账号未登录");
            return;
        }
        // The account's user name and sid identify who is binding; phoneNumber and authCodeInput
        // are the values the dialog collected.
        AccountRepository.bindMobilePhone(userAccount.getUserName(), phoneNumber, userAccount.getSid(), authCodeInput, new RepositoryCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (mPhoneBindingView != null) {
                    mPhoneBindingView.onPhoneBindingSuccess();
                }
            }

            @Override
            public void onFailure(HttpCode httpCode, String errorMessage) {
                if (mPhoneBindingView != null) {
                    mPhoneBindingView.onPhoneBindingFailure(errorMessage);
                }
            }
        });
    }
}
