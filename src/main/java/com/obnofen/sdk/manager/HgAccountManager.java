/*
 * Keeps the signed-in account and the locally remembered accounts, and walks a login through its
 * stages: onPreLoginSuccess stores the account, then the phone-binding prompt, then real-name
 * authentication, then onLoginSuccess reports the result to ChannelManager. init loads the local
 * list from SqlManager, and it must run before any method that reads or changes that list.
 * mUserAccount is the shared login state: hasLogin reads it, logout and the under-age branch clear
 * it, and a heartbeat task reads it once a minute on its own thread. UiManager shows the dialogs,
 * and their outcomes come back through the onBinding and onRealNameAuth callbacks.
 */
package com.obnofen.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.models.account.ResultAccount;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.extraData.Hg6kwUserExtraData;
import com.obnofen.sdk.models.ui.InvokeSource;
import com.obnofen.sdk.repository.AccountRepository;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.events.HgEventBus;
import com.zennerel.extension.net.models.HttpCode;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HgAccountManager {
    /**
     * Created eagerly, so every caller shares one account state.
     */
    private static final HgAccountManager instance = new HgAccountManager();

    /**
     * Ordered by last use, with the newest entry at the end; getLastLoginLocalAccount reads the
     * last element. Null until init runs.
     */
    private List<LocalAccount> mLocalAccountList;
    /**
     * hasLogin treats non-null as logged in. onPreLoginSuccess sets it; logout and an under-age
     * real-name result clear it.
     */
    private UserAccount mUserAccount;
    private Hg6kwUserExtraData userExtraData;
    /**
     * When true, login skips the auto-login dialog even if the last account allows auto-login;
     * onPreLoginSuccess resets it to false.
     */
    private boolean switchLoginFlag = false;
    private volatile AtomicLong requestLoginId;
    /**
     * Set by saveLocalAccount to whether the user name was already stored before that save; when
     * true, the phone-binding prompt is skipped.
     */
    private boolean accountSavedBefore;
    /**
     * Replaced on each sendHeartBeats call and shut down by logout.
     */
    ScheduledExecutorService mScheduledExecutorService;

    public static HgAccountManager getInstance() {
        return instance;
    }

    /**
     * Last stage of the login chain: it shows the toast, starts heartbeats for true-name type 4,
     * reports registration, then passes ChannelManager a ResultAccount copied from the account
     * fields.
     */
    private void onLoginSuccess() {
        UiManager.getInstance().showLoginSuccessToast(mUserAccount.getUserName());

        if (mUserAccount.getTrueNameType() == 4) {
            sendHeartBeats();
        }

        if(getUserAccount().isAccountRegister()) {
            ChannelManager.getInstance().onAccountRegister();
        }

        ResultAccount accountEntity = new ResultAccount();
        accountEntity.setAdult(mUserAccount.getAdult());
        accountEntity.setToken(mUserAccount.getToken());
        accountEntity.setUserName(mUserAccount.getUserName());
        accountEntity.setUid(mUserAccount.getUid());
        accountEntity.setExtension(mUserAccount.getExtension());
        ChannelManager.getInstance().onLoginResult(accountEntity);
    }

    /**
     * The parameter is not read; the check uses mUserAccount, which onPreLoginSuccess has just
     * set. The binding dialog's outcome comes back through onBindingSuccess or onBindingCancel.
     */
    private void startBindingProcess(UserAccount userAccount) {
        if (!mUserAccount.getIsBindMobile()  && !accountSavedBefore) {
            UiManager.getInstance().showPhoneBindingAlertDialog();
        } else {
            startRealNameAuthProcess();
        }
    }

    /**
     * Only true-name type 4 needs a real name. If none is stored yet, the dialog is shown and
     * onRealNameAuthSuccess continues the chain; otherwise login completes at once.
     */
    private void startRealNameAuthProcess() {
        if (mUserAccount.getTrueNameType() == 4) {
            if(TextUtils.isEmpty(mUserAccount.getTrueName())) {
                UiManager.getInstance().showRealNameAuthenticationDialog();
            } else {
                onLoginSuccess();
            }
        } else {
            onLoginSuccess();
        }
    }

    /**
     * shutdown stops future runs but lets a run already in progress finish.
     */
    private void stopHeartBeats() {
        if (mScheduledExecutorService != null) {
            Logger.log("Stop heart beats");
            mScheduledExecutorService.shutdown();
        }
    }

    /**
     * Removes the first entry with the same account name, then appends the new one, so the re-used
     * account moves to the end: [a, b, c] plus b gives [a, c, b]. Only memory changes here;
     * saveLocalAccount persists it.
     */
    public void addLocalAccount(LocalAccount localAccount) {
        String userName = localAccount.getAccount();
        for (int i = 0; i < mLocalAccountList.size(); i++) {
            if (TextUtils.equals(userName, mLocalAccountList.get(i).getAccount())) {
                mLocalAccountList.remove(i);
                break;
            }
        }
        mLocalAccountList.add(localAccount);
    }

    /**
     * Returns null when the list is null or empty; otherwise it returns the most recently added
     * entry.
     */
    public LocalAccount getLastLoginLocalAccount() {
        if (isLocalAccountListEmpty()) {
            return null;
        } else {
            int lastIndex = mLocalAccountList.size() - 1;
            return mLocalAccountList.get(lastIndex);
        }
    }

    public List<LocalAccount> getLocalAccountList() {
        return mLocalAccountList;
    }

    public UserAccount getUserAccount() {
        return mUserAccount;
    }

    public Hg6kwUserExtraData getUserExtraData() {
        return userExtraData;
    }

    public synchronized boolean hasLogin() {
        return mUserAccount != null;
    }

    /**
     * The context argument is not used. The loaded list must be non-null for the toString here and
     * for later add and update calls.
     */
    public void init(Context context) {
        mLocalAccountList = SqlManager.getInstance().loadAccountData();
        Logger.log("Local Account : " + mLocalAccountList.toString());
    }

    public boolean isLocalAccountListEmpty() {
        return mLocalAccountList == null || mLocalAccountList.isEmpty();
    }

    /**
     * With no saved account, the phone-auth dialog is shown. If the last account has auto-login
     * and no account switch is in progress, the auto-login dialog is shown. Otherwise a saved
     * password picks the account dialog, and no password picks phone auth.
     */
    public void login() {
        if (isLocalAccountListEmpty()) {
            UiManager.getInstance().showPhoneAuthLoginDialog();
        } else {
            LocalAccount localAccount = getLastLoginLocalAccount();
            String password = localAccount.getPassword();
            boolean autoLogin = localAccount.isAutoLogin();
            if(!switchLoginFlag && autoLogin) {
                UiManager.getInstance().showAutoLoginDialog();
                return;
            }
            if(!TextUtils.isEmpty(password)){
                UiManager.getInstance().showAccountLoginDialog();
            } else {
                UiManager.getInstance().showPhoneAuthLoginDialog();
            }
        }
    }

    /**
     * Does nothing when not logged in. Heartbeats stop before the account is cleared, then the
     * channel is notified.
     */
    public void logout() {
        if (hasLogin()) {
            stopHeartBeats();
            this.mUserAccount = null;
            ChannelManager.getInstance().onLogoutResult();
        }
    }

    public void onAccountRegister() {

    }

    /**
     * In the login flow, a cancelled binding still moves on to the real-name step. For the red bag
     * profile, a refresh event is posted. Other sources are ignored.
     */
    public void onBindingCancel(InvokeSource bindingSource) {
        if (bindingSource == InvokeSource.LoginSuccess) {
            // 取消绑定手机号
            startRealNameAuthProcess();
        } else if (bindingSource == InvokeSource.RedBagProfile) {
            HgEventBus.get().with("fetchRedBagProfileInfo")
                .post(null);
        }
    }

    /**
     * Routes the same way as a cancel, so binding does not change the rest of the login path.
     */
    public void onBindingSuccess(InvokeSource invokeSource) {
        if (invokeSource == InvokeSource.LoginSuccess) {
            startRealNameAuthProcess();
        } else if (invokeSource == InvokeSource.RedBagProfile) {
            HgEventBus.get().with("fetchRedBagProfileInfo")
                .post(null);
        }
    }

    public void onLoginFailure(String failureHint) {
        ChannelManager.getInstance().onLoginFailure(failureHint);
    }

    public void onLoginStart() {

    }

    /**
     * Entry point of the chain after server login: it stores the account, clears the switch flag,
     * and starts binding, then real-name, then success.
     */
    public void onPreLoginSuccess(UserAccount userAccount) {
        this.mUserAccount = userAccount;
        switchLoginFlag = false;
        Logger.log(String.format("HgAccountManager#onLoginSuccess ===> %s", userAccount));
        startBindingProcess(userAccount);
    }

    /**
     * Only masked forms are stored. A name becomes "**" plus its last character, e.g. "ABC" gives
     * "**C". An idCard of length 4 or more keeps its first two and last two characters, e.g.
     * "12345678" gives "12****78"; a shorter idCard is left unchanged.
     */
    public void onRealNameAuthSuccess(InvokeSource invokeSource, String name, String idCard, int adult) {
        if(!TextUtils.isEmpty(name)) {
            mUserAccount.setTrueName(String.format("**%s", name.charAt(name.length() - 1)));
        }
        if(!TextUtils.isEmpty(idCard) && idCard.length() >= 4) {
            final int length = idCard.length();
            mUserAccount.setIdCard(String.format("%s****%s", idCard.substring(0, 2), idCard.substring(length - 2, length)));
        }
        mUserAccount.setAdult(adult);
        // In the login flow, a non-adult has the account cleared, so hasLogin turns false and a
        // failure is reported instead of success. onRealNameResult is still called afterwards in
        // every branch.
        if (invokeSource == InvokeSource.LoginSuccess) {
            if (mUserAccount.isAdult()) {
                onLoginSuccess();
            } else {
                mUserAccount = null;
                onLoginFailure("该账号未成年，处于不可登录时间段");
            }
        } else if (invokeSource == InvokeSource.Pay) {

        } else if (invokeSource == InvokeSource.RedBagProfile) {
            HgEventBus.get().with("fetchRedBagProfileInfo")
                .post(null);
        }
        ChannelManager.getInstance().onRealNameResult();
    }

    /**
     * Picks phone auth when the last saved account has no password, otherwise the account dialog;
     * at least one saved account must exist.
     */
    public void onSwitchLogin() {
        LocalAccount localAccount = getLastLoginLocalAccount();
        if(TextUtils.isEmpty(localAccount.getPassword())) {
            UiManager.getInstance().showPhoneAuthLoginDialog();
        } else {
            UiManager.getInstance().showAccountLoginDialog();
        }
    }

    /**
     * Status "1" turns auto-login on, and the date is the current epoch millis as text.
     */
    public void saveLocalAccount(String userName, String password, String token, String status) {
        LocalAccount localAccount = new LocalAccount();
        localAccount.setAccount(userName);
        localAccount.setPassword(password);
        localAccount.setToken(token);
        localAccount.setAutoLogin(TextUtils.equals(status, "1"));
        localAccount.setDate(String.valueOf(System.currentTimeMillis()));
        addLocalAccount(localAccount);

        // Queried before saveAccountInfo so that it reflects the stored state from before this
        // save.
        accountSavedBefore = SqlManager.getInstance().isAccountExist(userName);
        SqlManager.getInstance().saveAccountInfo(localAccount);
    }

    /**
     * Shutting down any earlier executor keeps only one schedule running. The new single thread
     * runs the task at once and then every minute.
     */
    public void sendHeartBeats() {
        Logger.log("sendHeartBeats start ");
        if(mScheduledExecutorService != null){
            mScheduledExecutorService.shutdown();
        }
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                final UserAccount userAccount = getUserAccount();
                // The task stays scheduled with no account, but each run does nothing.
                if(userAccount == null) {
                    return;
                }
                AccountRepository.sendHeartBeats(userAccount.getUserName(), new RepositoryCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // A true result logs out only if the account captured at the start of this
                        // run has a true name.
                        if(result && !TextUtils.isEmpty(userAccount.getTrueName())) {
                            logout();
                        }
                    }

                    @Override
                    public void onFailure(HttpCode httpCode, String msg) {
                        Logger.log("6kw heartbeats code = " + httpCode.toString() + ", msg = " + msg);
                    }
                });
            }
        },0, 1, TimeUnit.MINUTES);
    }

    public void setSwitchLoginFlag(boolean flag) {
        switchLoginFlag = flag;
    }

    public void setUserExtraData(Hg6kwUserExtraData hg6kwUserExtraData) {
        this.userExtraData = hg6kwUserExtraData;

    }

    /**
     * Updates the first entry with a matching name in place and persists it; does nothing if the
     * name is not in the list.
     */
    public void updateAccountPassword(String account, String password) {
        for (int i = 0; i < mLocalAccountList.size(); i++) {
            LocalAccount localAccount = mLocalAccountList.get(i);
            String userName = localAccount.getAccount();
            if (TextUtils.equals(account, userName)) {
                localAccount.setPassword(password);
                SqlManager.getInstance().saveAccountInfo(localAccount);
                break;
            }
        }
    }

    /**
     * Needs a logged-in account. It stores the state as "1" or "0" on the current account and
     * updates and persists the matching local entry.
     */
    public void updateAutoLoginStatus(boolean status) {
        mUserAccount.setAutoLoginState(status ? "1" : "0");
        String userName = mUserAccount.getUserName();
        for (int i = 0; i < mLocalAccountList.size(); i++) {
            LocalAccount localAccount = mLocalAccountList.get(i);
            String accountName = localAccount.getAccount();
            if (TextUtils.equals(userName, accountName)) {
                localAccount.setAutoLogin(status);
                SqlManager.getInstance().saveAccountInfo(localAccount);
                break;
            }
        }
    }

    /**
     * Refills the existing list object, so lists already returned by getLocalAccountList show the
     * new contents.
     */
    public void updateLocalAccountList(List<LocalAccount> localAccountList) {
        mLocalAccountList.clear();
        mLocalAccountList.addAll(localAccountList);
    }
}
