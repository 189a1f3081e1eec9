/*
 * Defines the two sides of the account FAQ dialog. The view shows or hides loading, switches
 * between its four containers and receives the account history result. The presenter fetches that
 * history and is told through onDetached when the view goes away.
 */
package com.obnofen.sdk.ui.accountfaq;

import com.obnofen.sdk.models.account.LocalAccount;

import java.util.List;

/**
 * Contract between the account FAQ dialog and its presenter.
 */
public interface AccountFAQContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onFetchAccountHistoryFailure(String error);

        void onFetchAccountHistorySuccess(List<LocalAccount> localAccountList);

        void showCustomerServiceContainer();

        void showLocalAccountContainer();

        void showMainContainer();

        void showPhoneBoundStatusContainer();
    }

    interface Presenter {
        /**
         * Ends in exactly one of onFetchAccountHistoryFailure or onFetchAccountHistorySuccess.
         */
        void fetchAccountHistory();

        void onDetached();
    }
}
