package com.melretec.ossdk.agent.model;

/**
 * One login button of the chooser: its label and the name of its icon drawable.
 */
public class ThirdLoginInfo {
    public String loginName;
    public String drawableTopName;
}
