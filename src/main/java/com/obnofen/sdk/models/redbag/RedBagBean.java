/*
 * Describes one red-bag reward as read from JSON, with Gson's SerializedName mapping the wire keys
 * onto clearer field names (conditionTime to deadLineTime, gainState to status and so on). The int
 * constants give the meanings of rewardType and status.
 */
package com.obnofen.sdk.models.redbag;

import com.google.gson.annotations.SerializedName;

/**
 * 红包详情
 */
public class RedBagBean {

    /**
     * Values of rewardType.
     */
    public static final int RED_BAG_TYPE_NEW = 1;//新手红包
    public static final int RED_BAG_TYPE_PAY = 2;//充值红包
    public static final int RED_BAG_TYPE_LEVEL = 3;//等级红包

    /**
     * Values of status; only RED_BAG_STATUS_TO_RECEIVE (2) marks a reward that can still be
     * claimed.
     */
    public static final int RED_BAG_STATUS_TO_BE_FINISHED = 0;//未完成任务
    public static final int RED_BAG_STATUS_RECEIVED = 1;//红包已领取
    public static final int RED_BAG_STATUS_TO_RECEIVE = 2;//待领取
    public static final int RED_BAG_STATUS_EXPIRED = 3;//红包已过期
    public static final int RED_BAG_STATUS_OUT_OF_STOCK = 4;//红包已被抢完

    @SerializedName("award")
    private String award;//可领取红包金额
    /**
     * Boxed Long, like the Integer fields below, so it stays null when the key is missing from the
     * JSON.
     */
    @SerializedName("conditionTime")
    private Long deadLineTime;//红包过期日期
    @SerializedName("ruleText")
    private String redBagDesc;//红包描述
    @SerializedName("balance")
    private String remainBalance;//红包余量
    @SerializedName("rewardId")
    private String rewardId;//红包id
    @SerializedName("rewardType")
    private Integer rewardType;//红包类型
    @SerializedName("gainState")
    private Integer status;//红包状态

    public String getAward() {
        return award;
    }

    public Long getDeadLineTime() {
        return deadLineTime;
    }

    public String getRedBagDesc() {
        return redBagDesc;
    }

    public String getRemainBalance() {
        return remainBalance;
    }

    public String getRewardId() {
        return rewardId;
    }

    public Integer getRewardType() {
        return rewardType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public void setDeadLineTime(Long deadLineTime) {
        this.deadLineTime = deadLineTime;
    }

    public void setRedBagDesc(String redBagDesc) {
        this.redBagDesc = redBagDesc;
    }

    public void setRemainBalance(String remainBalance) {
        this.remainBalance = remainBalance;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public void setRewardType(Integer rewardType) {
        this.rewardType = rewardType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
