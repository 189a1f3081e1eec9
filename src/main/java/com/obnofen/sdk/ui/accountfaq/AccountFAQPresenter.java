/*
 * Links the account help view to AccountRepository: it fetches the device's account history and
 * forwards success or failure to the view until onDetached clears the view reference.
 */
package com.obnofen.sdk.ui.accountfaq;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

import java.util.List;

public class AccountFAQPresenter implements AccountFAQContract.Presenter {

    AccountFAQContract.View mFAQView;

    public AccountFAQPresenter(AccountFAQContract.View faqView) {
        // Fails fast on a null view, then registers itself so the view holds this presenter from
        // construction on.
        mFAQView = CheckUtils.checkNotNull(faqView, "AccountFAQView is null");
        mFAQView.setPresenter(this);
    }

    @Override
    public void fetchAccountHistory() {
        AccountRepository.fetchDeviceHistoryAccountList(new RepositoryCallback<List<LocalAccount>>() {
            @Override
            public void onFailure(HttpCode code, String error) {
                // The null check drops a result that arrives after onDetached, so a closed dialog
                // is not updated.
                if (mFAQView != null) {
                    mFAQView.onFetchAccountHistoryFailure(error);
                }
            }

            @Override
            public void onSuccess(List<LocalAccount> result) {
                if (mFAQView != null) {
                    mFAQView.onFetchAccountHistorySuccess(result);
                }
            }
        });
    }

    @Override
    public void onDetached() {
        mFAQView = null;
    }
}
