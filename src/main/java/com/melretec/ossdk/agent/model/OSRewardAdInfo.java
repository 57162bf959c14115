package com.melretec.ossdk.agent.model;

/**
 * Filled by the game for a rewarded ad; all but unitId go into the server-side verification data.
 */
public class OSRewardAdInfo {
    public String unitId;
    public String cpOid;
    public String extra;
    public String serverId;
    public String roleId;
}
