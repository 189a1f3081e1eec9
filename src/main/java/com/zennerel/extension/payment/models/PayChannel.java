/*
 * Lists the pay channels with the server key and display name of each, and groups the wallets into
 * WeChat and Alipay families.
 */
package com.zennerel.extension.payment.models;

/**
 * Pay channels. The value is the key the pay server uses (sent as {@code payChannel} and read from
 * the keys of {@code data.payChannel} in getPayState); the name is the text shown to the user.
 */
public enum PayChannel {
    /**
     * InApp and H5 are pay types rather than wallets and belong to neither family.
     */
    InApp("inapp", "应用内支付"),
    H5("h5", "网页支付"),
    Alipay("alipay", "支付宝"),
    WeChat("wechat", "微信支付"),
    /**
     * Several channels share one display name, so getName cannot tell them apart; compare the
     * constants or getValue instead.
     */
    BrameLioWeChatH5("bramelio_wechat_h5", "微信支付"),
    BrameLioWeChatApp("bramelio_wechat_app", "微信支付"),
    BrameLioAlipayH5("bramelio_alipay_h5", "支付宝"),
    BrameLioAlipayApp("bramelio_alipay_app", "支付宝");

    private final String value;
    private final String name;

    PayChannel(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * True for the WeChat channels, direct or through BrameLio.
     */
    public boolean isWechatChannel() {
        // Identity comparison on enum constants; InApp, H5 and the Alipay channels all give false.
        return this == WeChat || this == BrameLioWeChatH5 || this == BrameLioWeChatApp;
    }

    /**
     * True for the Alipay channels, direct or through BrameLio.
     */
    public boolean isAlipayChannel() {
        return this == Alipay || this == BrameLioAlipayH5 || this == BrameLioAlipayApp;
    }
}
