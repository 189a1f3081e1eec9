/*
 * Mutable carrier of role data for one submission moment. The game sets dataType and the role
 * fields, and getValue turns the moment into the channel's code, for example EnterGame into "3".
 */
package com.zennerel.sdk.models;

/**
 * Role data the game submits at the moments named by {@link DataType}. Fill it with the setters
 * and hand it to IUser.submitExtraData; a null data type submits nothing.
 */
public class MergeUserExtraData {

    /**
     * 提交时机. The values are the channel's codes "1".."5".
     */
    public enum DataType {
        /**
         * Each code is passed explicitly, so reordering the constants would not change them.
         */
        SelectServer("1"),
        CreateRole("2"),
        EnterGame("3"),
        LevelUp("4"),
        ExitGame("5");

        /**
         * Use getValue rather than ordinal(): SelectServer has ordinal 0 but code "1".
         */
        private final String value;

        DataType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Null until setDataType is called.
     */
    private DataType dataType;

    private String serverId;

    private String serverName;

    private String roleId;

    private String roleName;

    private String roleLevel;

    /**
     * VIP level and create time are strings; no format is enforced here.
     */
    private String roleVipLevel;

    private String roleCreateTime;

    /**
     * Free-form string that this class never reads.
     */
    private String extension;

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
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

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Prints dataType by its constant name, for example EnterGame, not its code "3".
        return "MergeUserExtraData{" +
                "dataType=" + dataType +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleVipLevel='" + roleVipLevel + '\'' +
                ", roleCreateTime='" + roleCreateTime + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
