/*
 * Pairs the in-app pay view with its presenter. pay takes the host activity and an order, and the
 * view is told the outcome through onPaySuccess or onPayFailure.
 */
package com.obnofen.sdk.ui.iap;

import android.app.Activity;

import com.zennerel.extension.payment.models.OrderInfo;

/**
 * Contract between the in-app pay dialog and its presenter.
 */
public interface InAppPayContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onPayFailure(String errMsg);

        void onPaySuccess();
    }

    interface Presenter {
        void onDetached();

        void pay(Activity activity, OrderInfo orderInfo);
    }
}
