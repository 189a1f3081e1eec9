/*
 * Pairs the one-tap phone auth view with its presenter. showPhoneAuthLogin starts the flow on an
 * activity. The view then either gets a login result or hands the user over to phone-code login or
 * account login.
 */
package com.obnofen.sdk.ui.phoneauth;

import android.app.Activity;

/**
 * Contract between the one-tap phone auth dialog and its presenter.
 */
public interface PhoneAuthContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showAccountLogin();

        void onLoginFailure(String errorMessage);

        void onLoginSuccess();

        /**
         * @param isOpenPhoneSdkAuth whether the phone login dialog may offer one-tap auth again
         */
        void showPhoneLogin(boolean isOpenPhoneSdkAuth);
    }

    interface Presenter {
        void onDetached();

        void showPhoneAuthLogin(Activity activity);
    }
}
