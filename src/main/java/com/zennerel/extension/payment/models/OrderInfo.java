/*
 * Carries one payment through the pay flow. The twelve game-side fields are copied once from a
 * Builder and have no setters. The server order id, pay URL, pay data, referrer, chosen channel,
 * pay type and channel list start null and are filled through setters as the flow goes on. Nothing
 * here synchronizes these setters, so a value written on one thread is only seen on another
 * through ordering outside this class.
 */
package com.zennerel.extension.payment.models;

import java.util.List;

/**
 * One payment. The game's fields are set once through {@link Builder}; PaymentRepository adds the
 * pay type and channel list (getPayState) and the server order (getServerOrderInfo), and the
 * in-app pay dialog sets the chosen channel.
 */
public class OrderInfo {
    /**
     * Set only by the Builder and has no getter, so it is only visible through toString.
     */
    private String uid;
    private String userName;
    /**
     * Kept as the string the game passed; nothing here parses or checks it.
     */
    private String price;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String productId;
    private String productName;
    /**
     * The game's order id (the merge order id).
     */
    private String cpOrderId;
    /**
     * Free-form string that this class never reads.
     */
    private String extension;

    /**
     * The pay server's order id.
     */
    private String orderId;
    /**
     * Null until setPayUrl is called.
     */
    private String payUrl;
    private String payData;
    private String referrer;
    /**
     * payChannel is the wallet the user picked, while payType holds InApp or H5; both use
     * PayChannel but play different roles.
     */
    private PayChannel payChannel;
    private PayChannel payType;
    private List<PayChannel> payChannelList;

    /**
     * Private, so an OrderInfo can only come from Builder.build; the fields are copied at that
     * moment, and later calls on the Builder do not change it.
     */
    private OrderInfo(Builder builder) {
        uid = builder.uid;
        userName = builder.userName;
        price = builder.price;
        serverId = builder.serverId;
        serverName = builder.serverName;
        roleId = builder.roleId;
        roleName = builder.roleName;
        roleLevel = builder.roleLevel;
        productId = builder.productId;
        productName = builder.productName;
        cpOrderId = builder.cpOrderId;
        extension = builder.extension;
    }

    public String getUserName() {
        return userName;
    }

    public String getPrice() {
        return price;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Null until setOrderId is called with the pay server's order id.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * Null until setPayData is called.
     */
    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    /**
     * Null until setReferrer is called.
     */
    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Null until a channel is chosen through setPayChannel.
     */
    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * InApp (pay in the SDK's own dialog) or H5, as getPayState answered.
     */
    public PayChannel getPayType() {
        return payType;
    }

    public void setPayType(PayChannel payType) {
        this.payType = payType;
    }

    /**
     * Null until setPayChannelList is called, so callers must check it.
     */
    public List<PayChannel> getPayChannelList() {
        return payChannelList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setPayChannelList(List<PayChannel> payChannelList) {
        this.payChannelList = payChannelList;
    }

    @Override
    public String toString() {
        // Prints every field, user and role data included; enums print their constant name, so a
        // payChannel of Alipay prints Alipay, not its value "alipay".
        return "OrderInfo{" +
                "uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", price='" + price + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", extension='" + extension + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", payData='" + payData + '\'' +
                ", referrer='" + referrer + '\'' +
                ", payChannel=" + payChannel +
                ", payType=" + payType +
                ", payChannelList=" + payChannelList +
                '}';
    }

    /**
     * Mutable collector of the game fields: each with method sets one field and returns the same
     * Builder for chaining, and a field never set stays null.
     */
    public static class Builder {
        private String uid;
        private String userName;
        private String price;
        private String serverId;
        private String serverName;
        private String roleId;
        private String roleName;
        private String roleLevel;
        private String productId;
        private String productName;
        private String cpOrderId;
        private String extension;

        public Builder() {
        }

        public Builder withUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * When a with method is called twice, the last value wins.
         */
        public Builder withPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder withServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder withServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder withRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder withRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder withRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public Builder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder withProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder withCpOrderId(String cpOrderId) {
            this.cpOrderId = cpOrderId;
            return this;
        }

        public Builder withExtension(String extension) {
            this.extension = extension;
            return this;
        }

        /**
         * Can be called more than once, each time giving a new OrderInfo with the Builder's
         * current values; no field is checked, so a missing uid or price is not caught here.
         */
        public OrderInfo build() {
            return new OrderInfo(this);
        }
    }
}
