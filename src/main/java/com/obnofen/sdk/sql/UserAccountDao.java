/*
 * Reads and writes the t_accountlist table through a SQLiteOpenHelper passed in by the caller,
 * with the account column as the lookup key. Each method opens the database, looks up the account
 * before writing, and closes the database before returning, so no connection is kept between
 * calls. Most methods log and return when helper is null and swallow exceptions, which leaves the
 * caller with no signal. isAccountExist differs: it uses helper directly and lets errors
 * propagate. The auto_login flag is stored as the text "true" or "false".
 */
package com.obnofen.sdk.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnofen.sdk.models.account.LocalAccount;
import com.obnofen.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserAccountDao {

    /**
     * The delete runs only when the lookup finds a row, and it then removes every row with that
     * account.
     */
    public void deleteAccountInfo(SQLiteOpenHelper helper, String account) {
        Logger.log("deleteAccountInfo --> Account : " + account);

        try {
            SQLiteDatabase db;
            if (helper == null) {
                Logger.log("数据库初始化失败");
                return;
            }

            db = helper.getReadableDatabase();

            Cursor cursor = db.query("t_accountlist", null, "account=?",
                    new String[]{account}, null, null, null, null);

            if (cursor.getCount() > 0) {
                db = helper.getWritableDatabase();
                db.delete("t_accountlist", "account=?", new String[]{account});
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one row has this exact account. A null helper throws, since there
     * is no check.
     */
    public boolean isAccountExist(SQLiteOpenHelper helper, String account) {
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query("t_accountlist", null, "account = ?",
                new String[]{account}, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count > 0;
    }

    /**
     * Returns every saved account ordered by the timestamp column. The order is textual, so "9"
     * sorts after "10". On an empty table, a null helper or an exception, the method returns the
     * list built so far, which may be empty.
     */
    public List<LocalAccount> loadAccountData(SQLiteOpenHelper helper) {
        List<LocalAccount> dataList = new ArrayList<>();
        SQLiteDatabase db;
        try {
            if (helper == null) {
                Logger.log("数据库初始化失败");
                return dataList;
            }

            db = helper.getReadableDatabase();

            Cursor cursor = db.query("t_accountlist", null, null,
                    null, null, null, "timestamp", null);

            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    LocalAccount account = new LocalAccount();
                    account.setAccount(cursor.getString(cursor
                            .getColumnIndex("account")));
                    account.setPassword(cursor.getString(cursor
                            .getColumnIndex("password")));
                    account.setToken(cursor.getString(cursor.getColumnIndex("token")));
                    // The match ignores case, so "TRUE" also counts as true. A null auto_login
                    // throws at toLowerCase and, through the catch below, ends the load early with
                    // the rows read so far.
                    account.setAutoLogin(cursor
                            .getString(cursor.getColumnIndex("auto_login"))
                            .toLowerCase(Locale.ROOT).equals("true"));
                    account.setDate(cursor
                            .getString(cursor.getColumnIndex("timestamp")));
                    // Duplicates are judged by LocalAccount.equals, and a row equal to an earlier
                    // one is skipped.
                    if (!dataList.contains(account))
                        dataList.add(account);
                }
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.error(e);
        }

        return dataList;
    }

    /**
     * Works as an upsert: when a row for the account exists, all five columns are overwritten;
     * otherwise a new row is inserted. The values are built before the database is opened.
     */
    public void saveAccountInfo(SQLiteOpenHelper helper, LocalAccount account) {
        Logger.log("insertAccountInfo --> Account : " + account);

        try {
            SQLiteDatabase db;
            ContentValues cv = null;
            Cursor cursor = null;
            if (helper == null) {
                Logger.log("数据库初始化失败");
                return;
            }

            cv = new ContentValues();
            cv.put("account", account.getAccount());
            cv.put("password", account.getPassword());
            cv.put("token", account.getToken());
            cv.put("auto_login", account.isAutoLogin() ? "true" : "false");
            cv.put("timestamp", account.getDate());

            db = helper.getWritableDatabase();

            cursor = db.query("t_accountlist", null, "account=?",
                    new String[]{account.getAccount()}, null, null, null, null);
            // The lookup and the write are separate statements with no transaction around them.
            if (cursor.getCount() > 0) {
                Logger.log("数据库已存在当前用户数据，更新数据");
                db.update("t_accountlist", cv, "account=?",
                        new String[]{account.getAccount()});
            } else {
                db.insert("t_accountlist", null, cv);
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only auto_login. When no row matches, nothing is written and no row is created.
     */
    public void updateAccountAutoLoginState(SQLiteOpenHelper helper, String account, boolean isAutoLogin) {
        Logger.log("updateAccountAutoLoginState --> Account : " + account + " , isAutoLogin : " + isAutoLogin);

        SQLiteDatabase db;
        Cursor cursor = null;
        try {

            if (helper == null) {
                Logger.log("数据库初始化失败");
                return;
            }

            db = helper.getReadableDatabase();

            cursor = db.query("t_accountlist", null, "account=?",
                    new String[]{account}, null, null, null, null);

            if (cursor.getCount() > 0) {
                db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("auto_login", isAutoLogin ? "true" : "false");
                db.update("t_accountlist", cv, "account=?",
                        new String[]{account});
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites password, token, auto_login and timestamp, but never the account name itself.
     * Unlike saveAccountInfo, it does nothing when the account is not already stored.
     */
    public void updateAccountInfo(SQLiteOpenHelper helper, LocalAccount account) {
        Logger.log("updateAccountInfo --> Account : " + account);

        SQLiteDatabase db;
        Cursor cursor = null;
        ContentValues cv = null;

        try {
            if (helper == null) {
                Logger.log("数据库初始化失败");
                return;
            }

            db = helper.getReadableDatabase();

            cursor = db.query("t_accountlist", null, "account=?",
                    new String[]{account.getAccount()}, null, null, null, null);
            if (cursor.getCount() > 0) {
                db = helper.getWritableDatabase();
                cv = new ContentValues();
                cv.put("password", account.getPassword());
                cv.put("token", account.getToken());
                cv.put("auto_login", account.isAutoLogin() ? "true" : "false");
                cv.put("timestamp", account.getDate());
                db.update("t_accountlist", cv, "account=?",
                        new String[]{account.getAccount()});
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
