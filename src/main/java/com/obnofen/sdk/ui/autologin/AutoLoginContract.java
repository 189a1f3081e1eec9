/*
 * Pairs the auto login view with its presenter. requestAutoLogin logs in a stored account by
 * password or by token, and the view hears the outcome through onAutoLoginSuccess or
 * onAutoLoginFailure.
 */
package com.obnofen.sdk.ui.autologin;

/**
 * Contract between the auto login dialog and its presenter.
 */
public interface AutoLoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onAutoLoginFailure(String message);

        void onAutoLoginSuccess();
    }

    interface Presenter {
        void onDetached();

        /**
         * An empty password selects token login with the given token.
         */
        void requestAutoLogin(String account, String password, String token);
    }
}
