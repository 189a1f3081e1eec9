/*
 * Presenter for the account login dialog. It reads saved accounts from HgAccountManager, deletes
 * them from both the in-memory store and the SQL store, and runs the login request through
 * AccountRepository. It talks to the dialog only through AccountLoginContract.View. Every callback
 * goes to mAccountLoginView, which onDetached sets to null when the dialog is dismissed.
 */
package com.obnofen.sdk.ui.accountlogin;

import android.text.TextUtils;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.SqlManager;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.repository.AccountRepository;
import com.zennerel.extension.common.utils.CheckUtils;
import com.zennerel.extension.net.models.HttpCode;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginPresenter implements AccountLoginContract.Presenter {

  private AccountLoginContract.View mAccountLoginView;

  public AccountLoginPresenter(AccountLoginContract.View accountLoginView) {
    // The constructor rejects a null view, then registers itself with that view so the view can
    // call back.
    mAccountLoginView = CheckUtils.checkNotNull(accountLoginView, "AccountLoginView is null");
    mAccountLoginView.setPresenter(this);
  }

  @Override
  public void deleteLocalAccount(List<LocalAccount> accountList, LocalAccount localAccount, int localAccountIndex) {
    String accountToBeDeleted = localAccount.getAccount();
    // 删除缓存的账号数据
    List<LocalAccount> cachedLocalAccountList = HgAccountManager.getInstance().getLocalAccountList();
    // Only the first cached entry with a matching account name is removed, and the loop stops
    // there.
    for (int i = 0; i < cachedLocalAccountList.size(); i++) {

      if (TextUtils.equals(accountToBeDeleted, cachedLocalAccountList.get(i).getAccount())) {
        cachedLocalAccountList.remove(i);
        break;
      }
    }
    // A copy of the edited cache is handed back to the manager.
    HgAccountManager.getInstance().updateLocalAccountList(new ArrayList<>(cachedLocalAccountList));
    // 同时删除本地数据中的账号数据
    SqlManager.getInstance().deleteAccountInfo(accountToBeDeleted);
    // 删除视图层的账号数据
    accountList.remove(localAccountIndex);
    mAccountLoginView.onAccountDeleted(new ArrayList<>(accountList), accountToBeDeleted);
  }

  // 从本地缓存账号数据中获取有密码的账号信息
  @Override
  public void fetchLocalAccount() {
    List<LocalAccount> localAccounts = new ArrayList<>();
    List<LocalAccount> cachedLocalAccountList = HgAccountManager.getInstance().getLocalAccountList();

    //仅加载当前密码存在显示呈现加载
    for (LocalAccount account : cachedLocalAccountList) {
      // Accounts with an empty or null password are left out, so the dropdown only offers entries
      // that can fill both fields.
      if (TextUtils.isEmpty(account.getPassword())) {
        // 排除缺失密码的历史账号
      } else {
        localAccounts.add(account);
      }
    }

    mAccountLoginView.onAccountDataLoaded(localAccounts);
  }

  @Override
  public void onDetached() {
    mAccountLoginView = null;
  }

  @Override
  public void requestLogin(final String account, final String password) {
    AccountRepository.accountLogin(account, password, new RepositoryCallback<UserAccount>() {
      @Override
      public void onFailure(HttpCode httpCode, String message) {
        mAccountLoginView.onLoginFailure(message);
      }

      @Override
      public void onSuccess(UserAccount userAccount) {
        // 登录成功后保存本地账号信息
        HgAccountManager.getInstance().saveLocalAccount(account, password, userAccount.getToken(), userAccount.getAutoLoginState());
        HgAccountManager.getInstance().onPreLoginSuccess(userAccount);
        mAccountLoginView.onLoginSuccess(userAccount);
      }
    });
  }

}
