/*
 * Describes one gift pack with its code, details, ID and name; giftId is read from the JSON key
 * gId, and the other fields use their own names.
 */
package com.obnofen.sdk.models.redbag;

import com.google.gson.annotations.SerializedName;

/**
 * 红包礼包
 */
public class RedBagGiftBean {

    private String giftCode;//礼包码

    private String giftDetail;//礼包详情

    @SerializedName("gId")
    private String giftId;//礼包ID

    private String giftName;//礼包名称

    public String getGiftCode() {
        return giftCode;
    }

    public String getGiftDetail() {
        return giftDetail;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public void setGiftDetail(String giftDetail) {
        this.giftDetail = giftDetail;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    @Override
    public String toString() {
        // Labels giftId as pageId and leaves giftCode out of the output.
        return "RedBagGiftBean{" +
                "pageId=" + giftId +
                ", giftName='" + giftName + '\'' +
                ", giftDetail='" + giftDetail + '\'' +
                '}';
    }

}
