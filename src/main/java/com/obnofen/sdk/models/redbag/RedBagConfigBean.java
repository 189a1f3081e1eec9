/*
 * Carries the whole red-bag activity configuration read from JSON: the rule text, servers, time,
 * sharing links, the new-user bonus and two lists of RedBagBean rewards. Fields marked with
 * SerializedName take their JSON key from the annotation, and the unmarked ones are matched by
 * their own names under Gson's default mapping.
 */
package com.obnofen.sdk.models.redbag;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 红包活动配置
 */
public class RedBagConfigBean {

    /**
     * Values of payRedBagStatus.
     */
    public static final int PAY_RED_BAG_INVALID = 0;//无效
    public static final int PAY_RED_BAG_VALID = 1;//有效

    @SerializedName("rule")
    private String activityRule;//活动规则

    @SerializedName("activityServer")
    private String activityServer;//参与区服

    @SerializedName("activityTime")
    private String activityTime;//活动时间

    /**
     * No annotation, so the JSON key is bonusBalance itself.
     */
    private String bonusBalance;//红利余额

    /**
     * Read from the key code, not from a key named after the field.
     */
    @SerializedName("code")
    private String gameSharingQRCodeUrl;//游戏分享二维码url

    @SerializedName("shareLink")
    private String gameSharingUrl;//游戏分享地址

    /**
     * Matched by the key levelRedBagList and null when that key is absent, so check it before
     * iterating.
     */
    private List<RedBagBean> levelRedBagList;//等级红包列表

    @SerializedName("newBonus")
    private String newUserBonus;//新手红包可领取金额

    /**
     * Same rule as levelRedBagList: matched by its own name and possibly null.
     */
    private List<RedBagBean> payRedBagList;//充值红包列表

    /**
     * A primitive int, so a missing payBonusStatus key leaves 0, which reads as
     * PAY_RED_BAG_INVALID, not as unknown.
     */
    @SerializedName("payBonusStatus")
    private int payRedBagStatus;//充值红包活动状态

    public String getActivityRule() {
        return activityRule;
    }

    public String getActivityServer() {
        return activityServer;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public String getBonusBalance() {
        return bonusBalance;
    }

    public String getGameSharingQRCodeUrl() {
        return gameSharingQRCodeUrl;
    }

    public String getGameSharingUrl() {
        return gameSharingUrl;
    }

    public List<RedBagBean> getLevelRedBagList() {
        return levelRedBagList;
    }

    public String getNewUserBonus() {
        return newUserBonus;
    }

    public List<RedBagBean> getPayRedBagList() {
        return payRedBagList;
    }

    public int getPayRedBagStatus() {
        return payRedBagStatus;
    }

    public void setActivityRule(String activityRule) {
        this.activityRule = activityRule;
    }

    public void setActivityServer(String activityServer) {
        this.activityServer = activityServer;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public void setBonusBalance(String bonusBalance) {
        this.bonusBalance = bonusBalance;
    }

    public void setGameSharingQRCodeUrl(String gameSharingQRCodeUrl) {
        this.gameSharingQRCodeUrl = gameSharingQRCodeUrl;
    }

    public void setGameSharingUrl(String gameSharingUrl) {
        this.gameSharingUrl = gameSharingUrl;
    }

    public void setLevelRedBagList(List<RedBagBean> levelRedBagList) {
        this.levelRedBagList = levelRedBagList;
    }

    public void setNewUserBonus(String newUserBonus) {
        this.newUserBonus = newUserBonus;
    }

    public void setPayRedBagList(List<RedBagBean> payRedBagList) {
        this.payRedBagList = payRedBagList;
    }

    public void setPayRedBagStatus(int payRedBagStatus) {
        this.payRedBagStatus = payRedBagStatus;
    }
}
