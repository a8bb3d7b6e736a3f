/*
 * Record of one game role and the event it is reported for. Every field is set by the constructor
 * and only read afterwards.
 */
package com.weltania.android.bean;

/**
 * A role as the game reports it; levels are texts of numbers.
 */
public class WeltaNiaRole {
    /**
     * The constants keep lower-camel names, so name() gives texts such as "levelUp".
     */
    public enum RoleEvent { online, create, levelUp, offline, other }

    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    private final String serverId;
    private final String serverName;
    private final RoleEvent roleEvent;

    /**
     * Arguments are stored as given, and null is accepted for every field, the event included.
     */
    public WeltaNiaRole(String roleId, String roleName, String roleLevel, String vipLevel, String serverId, String serverName, RoleEvent roleEvent) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleEvent = roleEvent;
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

    public String getVipLevel() {
        return vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleEvent getRoleEvent() {
        return roleEvent;
    }
}
