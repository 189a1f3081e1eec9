/*
 * Pairs the phone login view with its presenter in two steps. requestAuthCode sends a code, then
 * requestLoginWithCode logs in with the number and that code. Each step reports through its own
 * success or failure callback.
 */
package com.obnofen.sdk.ui.phonelogin;

/**
 * Contract between the phone login dialog and its presenter.
 */
public interface PhoneLoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onSendCodeSuccess();

        void onSendCodeFailure(String errorMsg);

        void onPhoneLoginSuccess();

        void onPhoneLoginFailure(String errorMsg);
    }

    interface Presenter {
        void onDetached();

        void requestAuthCode(String phoneNumber);

        void requestLoginWithCode(String phoneNumber, String authCode);
    }
}
