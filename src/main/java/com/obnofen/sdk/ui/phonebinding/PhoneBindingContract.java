/*
 * Pairs the phone binding view with its presenter in two steps. requestAuthCode sends a code to
 * the number, then requestPhoneBinding submits the number with the code typed in. Each step has
 * its own success and failure callback.
 */
package com.obnofen.sdk.ui.phonebinding;

/**
 * Contract between the phone binding dialog and its presenter.
 */
public interface PhoneBindingContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onSendCodeSuccess();

        void onSendCodeFailure(String errorMessage);

        void onPhoneBindingSuccess();

        void onPhoneBindingFailure(String errorMessage);
    }

    interface Presenter {
        void onDetached();

        void requestAuthCode(String phoneNumber);

        void requestPhoneBinding(String phoneNumber, String authCodeInput);
    }
}
