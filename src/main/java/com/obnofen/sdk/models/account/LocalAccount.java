/*
 * Value object for one stored account, filled through setters. Equality and hashing use only the
 * account name, so lists and sets treat two entries with the same name as one, whatever their
 * password, token or date.
 */
package com.obnofen.sdk.models.account;

import java.util.Objects;

/**
 * An account saved on this device (or listed by the server for it). Two entries are equal when
 * their account names are.
 */
public class LocalAccount {

    /**
     * 账号
     */
    private String account;

    /**
     * 密码; empty for phone accounts, which log in with the token
     */
    private String password;

    /**
     * 手机登录令牌, or the reset authorisation of a retrieve check
     */
    private String token;

    /**
     * Whether this entry may log in by itself; false until it is set.
     */
    private boolean autoLogin;

    /**
     * Last login: System.currentTimeMillis() as text when saved here, the server's text otherwise
     */
    private String date;

    public LocalAccount() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also returns false for null, so equals(null) is false.
        if (!(o instanceof LocalAccount)) {
            return false;
        }
        // Objects.equals makes two entries with a null account equal; password, token, autoLogin
        // and date are ignored.
        return Objects.equals(account, ((LocalAccount) o).account);
    }

    @Override
    public int hashCode() {
        // Built from the account alone, to match equals; a null account hashes to 0.
        return Objects.hashCode(account);
    }

    /**
     * Password and token are not printed.
     */
    @Override
    public String toString() {
        return "LocalAccount{" +
                "account='" + account + '\'' +
                ", hasPassword=" + (password != null && !password.isEmpty()) +
                ", autoLogin=" + autoLogin +
                ", date='" + date + '\'' +
                '}';
    }
}
