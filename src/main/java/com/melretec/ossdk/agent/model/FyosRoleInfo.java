package com.melretec.ossdk.agent.model;

/**
 * Role data the game hands to FoyoOSSDK.submitData. type 10 reports event 108, 11 (entering the
 * game) 107 and keeps the role for later reports, 12 reports 109.
 */
public class FyosRoleInfo {
    public int type;
    public String roleId;
    public String roleName;
    public String roleCreateTime;
    public String serverId;
    public String serverName;
    public String roleLevel;
    public String roleVipLevel;
}
