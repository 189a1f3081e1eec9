/*
 * Plain holder of the login result. The login flow fills it through setters, and only uid and
 * extension can be read back here.
 */
package com.obnofen.sdk.models.account;

/**
 * The login result handed to the host; extension is the login payload its server verifies.
 */
public class ResultAccount {

    private int adult;

    private String token;

    private String userName;

    private String uid;

    private String extension;

    public ResultAccount() {
    }

    public void setAdult(int adult) {
        this.adult = adult;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // The token is left out of the text; adult, user name, uid and extension are printed.
        return "ResultAccount{" +
                "adult=" + adult +
                ", userName='" + userName + '\'' +
                ", uid='" + uid + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
