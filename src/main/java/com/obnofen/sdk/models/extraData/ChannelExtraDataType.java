/*
 * Lists the kinds of channel extra-data report, pairing each constant with a string code "0" to
 * "5" and a display name; None ("0") is the default used by Hg6kwUserExtraData.
 */
package com.obnofen.sdk.models.extraData;

/**
 * 渠道额外数据类型
 */
public enum ChannelExtraDataType {
    None("0", "None"),
    SelectServer("1", "选择区服"),
    CreateRole("2", "创建角色"),
    EnterGame("3", "进入游戏"),
    LevelUp("4", "等级提升"),
    ExitGame("5", "退出游戏");

    /**
     * 提交数据类型值
     */
    private final String value;

    /**
     * 提交数据类型名称
     */
    private final String name;

    ChannelExtraDataType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The code is a String, not an int, so compare it with equals rather than ==.
     */
    public String getValue() {
        return value;
    }
}
