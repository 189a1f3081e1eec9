/*
 * Carries out a payment for the dialog's view. It first fetches server order info for the order,
 * and on success starts the channel payment through PaymentManager. A failure goes back to the
 * view as an error message.
 */
package com.obnofen.sdk.ui.iap;

import android.app.Activity;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.PaymentManager;
import com.obnofen.sdk.repository.PaymentRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;
import com.zennerel.extension.payment.models.OrderInfo;

public class InAppPayPresenter implements InAppPayContract.Presenter {
    private InAppPayContract.View mInAppPayView;

    public InAppPayPresenter(InAppPayContract.View inAppPayView) {
        // Rejects a null view and registers itself with it, so creating the presenter is enough to
        // wire both sides.
        mInAppPayView = CheckUtils.checkNotNull(inAppPayView, "InAppPayView is null");
        mInAppPayView.setPresenter(this);
    }

    @Override
    public void onDetached() {
        mInAppPayView = null;
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo) {
        PaymentRepository.getServerOrderInfo(orderInfo, new RepositoryCallback<OrderInfo>() {
            @Override
            public void onFailure(HttpCode code, String errMsg) {
                mInAppPayView.onPayFailure(errMsg);
            }

            @Override
            public void onSuccess(OrderInfo serverOrderInfo) {
                // The activity passed to pay is used to start the channel payment.
                PaymentManager.getInstance().invokeChannelPayment(activity, orderInfo);
            }
        });
    }
}
