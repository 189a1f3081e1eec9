/*
 * Holds one report of a player's server and role state together with its ChannelExtraDataType, so
 * a caller can fill it in and pass it on as a single object. It can be built empty and filled
 * through setters, or filled all at once through the full constructor. Every field except type is
 * a String, so levels, times and IDs are stored as text and none of them is parsed or checked
 * here.
 */
package com.obnofen.sdk.models.extraData;

/**
 * 渠道额外数据
 */
public class Hg6kwUserExtraData {

    /**
     * 渠道额外数据类型
     */
    private ChannelExtraDataType type = ChannelExtraDataType.None;

    /**
     * 服务器ID
     */
    private String serverId;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String roleLevel;

    /**
     * 角色创建时间
     */
    private String roleCreateTime;

    /**
     * 角色充值
     */
    private String rechargeLevel;

    /**
     * 扩展
     */
    private String extension;

    /**
     * Leaves type at None and every other field null until the setters are called.
     */
    public Hg6kwUserExtraData() {
    }

    /**
     * Copies each argument as given, so passing null for type replaces the None default with null,
     * unlike the no-arg constructor.
     */
    public Hg6kwUserExtraData(ChannelExtraDataType type, String serverId, String serverName, String roleId, String roleName, String roleLevel, String roleCreateTime, String rechargeLevel, String extension) {
        this.type = type;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleCreateTime = roleCreateTime;
        this.rechargeLevel = rechargeLevel;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getRechargeLevel() {
        return rechargeLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public ChannelExtraDataType getType() {
        return type;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setRechargeLevel(String rechargeLevel) {
        this.rechargeLevel = rechargeLevel;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Accepts null, after which toString prints type='null'.
     */
    public void setType(ChannelExtraDataType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints under the label UserExtraData, not the class name, so search logs for that text.
        // The type shows as the enum constant's name, such as EnterGame, not its code "3", and
        // null fields print as 'null' inside the quotes.
        return "UserExtraData{" +
                "type='" + type + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleCreateTime='" + roleCreateTime + '\'' +
                ", rechargeLevel='" + rechargeLevel + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
