/*
 * Pairs the retrieve dialog with its presenter. The view receives the presenter through
 * setPresenter and calls requestAuthCode, verifyAuthCode and resetPassword, with showLoading and
 * hideLoading around the work. Each outcome comes back through a matching success and failure
 * callback, and onDetached tells the presenter the view is gone.
 */
package com.obnofen.sdk.ui.retrieveservice;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.ui.CustomerServiceType;

/**
 * Contract between the account/password retrieve dialog and its presenter.
 */
public interface RetrieveServiceContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onAuthCodeVerifyFailure(String message);

        void onAuthCodeVerifySuccess(LocalAccount existAccount);

        void onPasswordResetFailure(String errorMessage);

        void onPasswordResetSuccess();

        void onSendAuthCodeFailure(String message);

        void onSendAuthCodeSuccess();
    }

    interface Presenter {
        void onDetached();

        void requestAuthCode(String phoneNumber);

        void resetPassword(String phoneNumber, String token, String newPassword);

        void verifyAuthCode(String phoneNumber, String authCode, CustomerServiceType customerServiceType);
    }
}
