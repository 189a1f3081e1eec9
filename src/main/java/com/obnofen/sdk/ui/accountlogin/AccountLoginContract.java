/*
 * Pairs the login dialog's view with its presenter. The presenter loads saved local accounts,
 * deletes one, or logs in with a name and password. It reports back through the view's loaded,
 * deleted, failure and success callbacks, and the view brackets each call with showLoading and
 * hideLoading.
 */
package com.obnofen.sdk.ui.accountlogin;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.account.UserAccount;

import java.util.List;

/**
 * Contract between the account login dialog and its presenter.
 */
public interface AccountLoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void onAccountDataLoaded(List<LocalAccount> historyAccountList);

        /**
         * @param localAccountList the remaining accounts
         * @param localAccountName the user name of the deleted account
         */
        void onAccountDeleted(List<LocalAccount> localAccountList, String localAccountName);

        void onLoginFailure(String errMsg);

        void onLoginSuccess(UserAccount userAccount);
    }

    interface Presenter {
        /**
         * Takes the list the view is showing together with the account to remove and its position
         * in that list.
         */
        void deleteLocalAccount(List<LocalAccount> accountList, LocalAccount localAccount, int localAccountIndex);

        void fetchLocalAccount();

        void onDetached();

        void requestLogin(String account, String password);
    }
}
