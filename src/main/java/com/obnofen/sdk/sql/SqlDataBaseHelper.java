/*
 * Owns the "localaccount.db" SQLite file at schema version 2, which holds t_accountlist for saved
 * logins and t_order_record for order id, pay channel and timestamp. A fresh install gets both
 * tables in onCreate, while a file still at version 1 gains only t_order_record in onUpgrade.
 * Every column except the integer id key is text, timestamps included.
 */
package com.obnofen.sdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnofen.sdk.utils.Logger;

public class SqlDataBaseHelper extends SQLiteOpenHelper {

    public SqlDataBaseHelper(Context context) {
        // The version number 2 here is what makes SQLiteOpenHelper call onUpgrade for older files.
        // Raising it needs a matching branch in onUpgrade.
        this(context, "localaccount.db", null, 2);
    }

    public SqlDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An exception from either CREATE is printed and swallowed, so the open still completes.
        // If the first statement fails, the second is never attempted.
        try {
            StringBuilder createAccountSqlBuilder = new StringBuilder();
            createAccountSqlBuilder.append("create table t_accountlist (")
                    .append("id integer primary key, ")
                    .append("account varchar(20), ")
                    .append("password varchar(20), ")
                    .append("token varchar(50), ")
                    .append("auto_login varchar(10), ")
                    .append("timestamp varchar(20)")
                    .append(")");
            db.execSQL(createAccountSqlBuilder.toString());

            StringBuilder createOrderSqlBuilder = new StringBuilder();
            createOrderSqlBuilder.append("create table t_order_record (")
                    .append("id integer primary key, ")
                    .append("order_id varchar(50), ")
                    .append("pay_channel varchar(4), ")
                    .append("timestamp varchar(20)")
                    .append(")");
            db.execSQL(createOrderSqlBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("Sql --> onUpgrade , OldVersion : " + oldVersion + " , NewVersion : " + newVersion);

        // Only the exact step from 1 to 2 is handled; any other pair of versions is logged and
        // changes nothing. The statement must match the one in onCreate so that upgraded and fresh
        // databases end up with the same table.
        if (oldVersion == 1 && newVersion == 2) {
            StringBuilder createOrderSqlBuilder = new StringBuilder();
            createOrderSqlBuilder.append("create table t_order_record (")
                    .append("id integer primary key, ")
                    .append("order_id varchar(50), ")
                    .append("pay_channel varchar(4), ")
                    .append("timestamp varchar(20)")
                    .append(")");
            db.execSQL(createOrderSqlBuilder.toString());
        }
    }
}
