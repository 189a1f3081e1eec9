/*
 * Holds the server's SDK config. fromJson builds it from the answer's data object, and the field
 * defaults apply until then. Only the app id can be changed afterwards.
 */
package com.obnofen.sdk.models;

import org.json.JSONObject;

/**
 * SDK config from the server (method sdk.config.init). Before it is loaded every string is empty,
 * the logo is shown and the float icon is off.
 */
public class SdkConfigInfo {

    private String appId = "";

    private String sdkName = "";

    /**
     * 公司, sent as the package code of the treaty pages
     */
    private String company = "";

    private boolean showSdkLogo = true;

    private String customerServicePhoneNumber = "";

    private String customerServiceQQAccount = "";

    private String customerServiceWeChatAccount = "";

    /**
     * FloatWindowManager.STATE_CLOSE (0) or STATE_OPEN (1)
     */
    private int floatState;

    /**
     * FloatWindowManager.TYPE_REGULAR (0) or TYPE_RED_BAG (1)
     */
    private int floatType;

    /**
     * Reads the data object of sdk.config.init; a missing key keeps the default, and a missing
     * appId keeps the given one.
     */
    public static SdkConfigInfo fromJson(JSONObject data, String defaultAppId) {
        SdkConfigInfo info = new SdkConfigInfo();
        // A null defaultAppId is turned into "" first, so a missing key never leaves appId null.
        info.appId = data.optString("appId", defaultAppId == null ? "" : defaultAppId);
        // Every other string key falls back to "", matching the field defaults used before
        // loading.
        info.sdkName = data.optString("sdkName", "");
        info.company = data.optString("company", "");
        // Defaults to true, like the field, so a missing key keeps the logo shown.
        info.showSdkLogo = data.optBoolean("showSdkLogo", true);
        info.customerServicePhoneNumber = data.optString("customerServicePhoneNumber", "");
        info.customerServiceQQAccount = data.optString("customerServiceQQAccount", "");
        info.customerServiceWeChatAccount = data.optString("customerServiceWeChatAccount", "");
        // A missing key gives 0, which the field comments name STATE_CLOSE and TYPE_REGULAR, so
        // the float icon stays off and regular.
        info.floatState = data.optInt("floatState", 0);
        info.floatType = data.optInt("floatType", 0);
        return info;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The only setter; every other value is fixed once fromJson has built the object.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getCompany() {
        return company;
    }

    public boolean getShowSdkLogo() {
        return showSdkLogo;
    }

    public String getCustomerServicePhoneNumber() {
        return customerServicePhoneNumber;
    }

    public String getCustomerServiceQQAccount() {
        return customerServiceQQAccount;
    }

    public String getCustomerServiceWeChatAccount() {
        return customerServiceWeChatAccount;
    }

    public int getFloatState() {
        return floatState;
    }

    public int getFloatType() {
        return floatType;
    }

    @Override
    public String toString() {
        // Prints every field, the customer service contacts included.
        return "SdkConfigInfo{" +
                "appId='" + appId + '\'' +
                ", sdkName='" + sdkName + '\'' +
                ", company='" + company + '\'' +
                ", showSdkLogo=" + showSdkLogo +
                ", customerServicePhoneNumber='" + customerServicePhoneNumber + '\'' +
                ", customerServiceQQAccount='" + customerServiceQQAccount + '\'' +
                ", customerServiceWeChatAccount='" + customerServiceWeChatAccount + '\'' +
                ", floatState=" + floatState +
                ", floatType=" + floatType +
                '}';
    }
}
