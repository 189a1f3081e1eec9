/*
 * Mutable carrier of a pay request, with one getter and setter per field and no checks. For
 * example buyNum 3 and price 6 charge the channel 18 yuan, while switch pay charges 6.
 */
package com.zennerel.sdk.models;

/**
 * The game's pay request. Fill it with the setters and hand it to IPay.pay.
 * <p>
 * Amounts are whole yuan: {@code price} is the unit price and {@code buyNum} the count; the
 * channel is charged {@code buyNum * price} (switch pay charges {@code price} alone). Fields not
 * set are null (strings) or 0.
 */
public class MergePayParams {

    /**
     * 购买数量
     */
    private int buyNum;

    /**
     * 单价（元）
     */
    private int price;

    /**
     * Server and role fields are strings as the game gives them; nothing here parses them.
     */
    private String serverId;

    private String serverName;

    private String roleId;

    private String roleName;

    private String roleLevel;

    /**
     * productId and productName may be left null; nothing here requires them.
     */
    private String productId;

    private String productName;

    /**
     * 聚合订单号, reported back by onPayResult
     */
    private String mergeOrderId;

    /**
     * Free-form string that this class never reads.
     */
    private String extension;

    /**
     * 支付合作方, used by switch pay only
     */
    private String payCooperation;

    /**
     * 聚合用户名, used by switch pay only
     */
    private String userName;

    /**
     * 0 when never set; nothing here rejects 0 or a negative count.
     */
    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    /**
     * Whole yuan, so 6 means six yuan; an int in yuan cannot hold fractions.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMergeOrderId() {
        return mergeOrderId;
    }

    public void setMergeOrderId(String mergeOrderId) {
        this.mergeOrderId = mergeOrderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayCooperation() {
        return payCooperation;
    }

    public void setPayCooperation(String payCooperation) {
        this.payCooperation = payCooperation;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints every field, user name and role data included, for example buyNum=3, price=6.
        return "MergePayParams{" +
                "buyNum=" + buyNum +
                ", price=" + price +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", mergeOrderId='" + mergeOrderId + '\'' +
                ", extension='" + extension + '\'' +
                ", payCooperation='" + payCooperation + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
