/*
 * Pairs the real-name view with its presenter. requestRealNameAuth sends the name and ID number
 * together with the place the dialog was opened from. The view then hears success, a plain
 * failure, or a logout that ends the session.
 */
package com.obnofen.sdk.ui.realname;

import com.obnofen.sdk.models.ui.InvokeSource;

/**
 * Contract between the real-name authentication dialog and its presenter.
 */
public interface RealNameAuthenticationContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onRealNameAuthFailure(String message);

        /**
         * The session was lost while authenticating; the user has to log in again.
         */
        void onRealNameAuthLogout(String message);

        void onRealNameAuthSuccess();
    }

    interface Presenter {
        void onDetached();

        void requestRealNameAuth(InvokeSource invokeSource, String name, String idNumber);
    }
}
