/*
 * Holds the logged-in user as one login answer's User object describes it. fromJson reads every
 * field and gives each missing key a default. Later steps change only adult, true name, id card
 * and auto-login state, through setters. isAdult and isTrueName derive their answers from adult
 * and trueName instead of storing flags.
 */
package com.obnofen.sdk.models.account;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The logged-in user, read from the User object of every login answer.
 */
public class UserAccount {

    private String uid;

    private String userName;

    private String token;

    /**
     * Session id sent to the server and the portal pages
     */
    private String sid;

    /**
     * Age from the real-name check; 0 when unknown
     */
    private int adult;

    /**
     * Login payload the merge server verifies
     */
    private String extension;

    /**
     * 实名策略: 1/2 optional, 3/4 mandatory (4 also at login, with heartbeats)
     */
    private int trueNameType;

    /**
     * Masked real name; empty when not verified
     */
    private String trueName;

    /**
     * Masked id number
     */
    private String idCard;

    private boolean isBindMobile;

    /**
     * "1" when this phone login created the account
     */
    private String isPhoneReg;

    /**
     * "1" or "0"
     */
    private String autoLoginState;

    /**
     * Newly registered by this login
     */
    private boolean isRegister;

    /**
     * Keys: uid, username, token, sid, adult, extension, trueNameType, trueName, idCard,
     * isBindMobile, isPhoneReg, autoLoginState, isRegister. A missing key gives "", 0 or false
     * (trueNameType 1).
     */
    public static UserAccount fromJson(JSONObject json) {
        UserAccount account = new UserAccount();
        account.uid = json.optString("uid", "");
        // The JSON key is lowercase "username", unlike the field name.
        account.userName = json.optString("username", "");
        account.token = json.optString("token", "");
        account.sid = json.optString("sid", "");
        account.adult = json.optInt("adult", 0);
        account.extension = json.optString("extension", "");
        // A missing key gives 1, an optional policy per trueNameType's comment; the other ints
        // default to 0.
        account.trueNameType = json.optInt("trueNameType", 1);
        account.trueName = json.optString("trueName", "");
        account.idCard = json.optString("idCard", "");
        account.isBindMobile = json.optBoolean("isBindMobile", false);
        // Both of these flags are strings, so a missing key gives the text "0", not false.
        account.isPhoneReg = json.optString("isPhoneReg", "0");
        account.autoLoginState = json.optString("autoLoginState", "0");
        account.isRegister = json.optBoolean("isRegister", false);
        return account;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getSid() {
        return sid;
    }

    public int getAdult() {
        return adult;
    }

    /**
     * Lets a later real-name check store the age it reports, such as requestRealNameAuth's result,
     * which isAdult then reads.
     */
    public void setAdult(int adult) {
        this.adult = adult;
    }

    /**
     * Adult when the known age is at least 18.
     */
    public boolean isAdult() {
        // Example: 0 (unknown) and 17 give false and 18 gives true, so an unknown age counts as
        // not adult.
        return adult >= 18;
    }

    public String getExtension() {
        return extension;
    }

    public int getTrueNameType() {
        return trueNameType;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Verified when a (masked) real name is known, so it turns true as soon as the real-name
     * check sets it.
     */
    public boolean isTrueName() {
        // TextUtils.isEmpty is true for null and for "", so fromJson's "" default and
        // setTrueName(null) both read as not verified.
        return !TextUtils.isEmpty(trueName);
    }

    /**
     * A boolean, unlike the string flags isPhoneReg and autoLoginState.
     */
    public boolean getIsBindMobile() {
        return isBindMobile;
    }

    public String getIsPhoneReg() {
        return isPhoneReg;
    }

    public String getAutoLoginState() {
        return autoLoginState;
    }

    /**
     * Takes "1" or "0", like the field; any other text is stored as given.
     */
    public void setAutoLoginState(String autoLoginState) {
        this.autoLoginState = autoLoginState;
    }

    /**
     * Reads the isRegister key, which is separate from isPhoneReg, a "1"/"0" string.
     */
    public boolean isAccountRegister() {
        return isRegister;
    }

    /**
     * Token and session id are not printed.
     */
    @Override
    public String toString() {
        return "UserAccount{" +
                "uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", adult=" + adult +
                ", extension='" + extension + '\'' +
                ", trueNameType=" + trueNameType +
                ", trueName='" + trueName + '\'' +
                ", idCard='" + idCard + '\'' +
                ", isBindMobile=" + isBindMobile +
                ", isPhoneReg='" + isPhoneReg + '\'' +
                ", autoLoginState='" + autoLoginState + '\'' +
                ", isRegister=" + isRegister +
                '}';
    }
}
