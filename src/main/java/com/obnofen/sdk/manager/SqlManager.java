/*
 * Singleton that holds the database helper and forwards each account query to the DAO together
 * with it. init must run before any other method, because they all pass the helper that init
 * creates, and that helper is null until then.
 */
package com.obnofen.sdk.manager;

import android.content.Context;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.sql.SqlDataBaseHelper;
import com.obnofen.sdk.sql.UserAccountDao;
import com.obnofen.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The local account table ("localaccount.db"). Must be initialised before HgAccountManager.
 */
public class SqlManager {

    private static final SqlManager instance = new SqlManager();

    private final UserAccountDao mUserAccountDao = new UserAccountDao();

    private SqlDataBaseHelper mHelper;

    private SqlManager() {
    }

    public static SqlManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        Logger.log("SqlManager init");
        // Uses the application context when there is one, so the helper does not keep an Activity
        // alive; otherwise it falls back to the given context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mHelper = new SqlDataBaseHelper(appContext);
    }

    public void deleteAccountInfo(String account) {
        mUserAccountDao.deleteAccountInfo(mHelper, account);
    }

    public boolean isAccountExist(String account) {
        return mUserAccountDao.isAccountExist(mHelper, account);
    }

    /**
     * A mutable list ordered by last login, oldest first; never null.
     */
    public List<LocalAccount> loadAccountData() {
        // Copies the DAO's list into a new ArrayList, so callers can change the result without
        // touching the DAO's list.
        return new ArrayList<>(mUserAccountDao.loadAccountData(mHelper));
    }

    public void saveAccountInfo(LocalAccount account) {
        mUserAccountDao.saveAccountInfo(mHelper, account);
    }
}
