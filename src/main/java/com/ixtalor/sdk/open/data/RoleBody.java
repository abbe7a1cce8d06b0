/*
 * Mutable holder for the game role data that XTSDKApi.setUserPlayerCharacters copies, field by
 * field, into request parameters. Every value is a string, including numeric ones such as level,
 * gold and combat power, so the game formats them and nothing here parses or range-checks them.
 * Fields left unset stay null and are put into the request map as null values.
 */
package com.ixtalor.sdk.open.data;

/**
 * description: 游戏角色信息
 */
public class RoleBody {

    private String serverId;  //区服ID
    private String serverName;  //区服名称
    private String roleId;  //角色ID
    private String roleName;  //角色名称
    /**
     * Levels are strings: a level of 35 is set as "35" and sent under role_level, and roleVipLevel
     * goes out as vip_level.
     */
    private String roleLevel;  //角色等级
    private String roleVipLevel;  //VIP等级
    /**
     * Sent under gold. roleDiamond and roleProfession go out as diamond and profession.
     */
    private String roleGold;  //金币
    private String roleDiamond;  //钻石
    private String roleProfession;  //职业
    /**
     * Sent under the parameter name reincarnation.
     */
    private String reincarnationLevel;  //转生等级
    private String combat;  //战力
    /**
     * Sent under extend as a free-form string that nothing here interprets.
     */
    private String extend;  //扩展信息

    public RoleBody() {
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

    public String getRoleGold() {
        return roleGold;
    }

    public void setRoleGold(String roleGold) {
        this.roleGold = roleGold;
    }

    public String getRoleDiamond() {
        return roleDiamond;
    }

    public void setRoleDiamond(String roleDiamond) {
        this.roleDiamond = roleDiamond;
    }

    public String getRoleProfession() {
        return roleProfession;
    }

    public void setRoleProfession(String roleProfession) {
        this.roleProfession = roleProfession;
    }

    public String getReincarnationLevel() {
        return reincarnationLevel;
    }

    public void setReincarnationLevel(String reincarnationLevel) {
        this.reincarnationLevel = reincarnationLevel;
    }

    public String getCombat() {
        return combat;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Log summary of all twelve fields, with unset values printed as the text null.
        return "{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleVipLevel='" + roleVipLevel + '\'' +
                ", roleGold='" + roleGold + '\'' +
                ", roleDiamond='" + roleDiamond + '\'' +
                ", roleProfession='" + roleProfession + '\'' +
                ", reincarnationLevel='" + reincarnationLevel + '\'' +
                ", combat='" + combat + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
