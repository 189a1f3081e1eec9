/*
 * Describes one withdrawal of red-bag money, with its amount, application time, result message and
 * review state, read from JSON. The int constants give the meanings of redbagStatus.
 */
package com.obnofen.sdk.models.redbag;

import com.google.gson.annotations.SerializedName;

/**
 * 红包金额提现详情
 */
public class RedbagDetailBean {

    /**
     * Values of redbagStatus, from 0 to 4.
     */
    public static final int STATUS_IN_REVIEW = 0;//待审核
    public static final int STATUS_PASSED = 1;//已通过
    public static final int STATUS_REJECTED = 2;//已拒绝
    public static final int STATUS_AWARDING = 3;//发放中
    public static final int STATUS_AWARD_FAILURE = 4;//发放失败

    /**
     * Amount and time are kept as the strings sent in the JSON; they are not parsed here.
     */
    @SerializedName("withdrawMoney")
    private String amount;//提现金额

    @SerializedName("applyTime")
    private String exchangeTime;//时间

    private String msg;//兑换结果信息

    /**
     * Read from the key isAllow as a primitive int, so a missing key leaves 0, which equals
     * STATUS_IN_REVIEW.
     */
    @SerializedName("isAllow")
    private int redbagStatus;//提现状态

    public String getAmount() {
        return amount;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }

    public String getMsg() {
        return msg;
    }

    public int getRedbagStatus() {
        return redbagStatus;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRedbagStatus(int redbagStatus) {
        this.redbagStatus = redbagStatus;
    }

}
