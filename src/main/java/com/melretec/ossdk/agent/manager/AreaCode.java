package com.melretec.ossdk.agent.manager;

/**
 * One phone area code of the global config, e.g. code "+1", name "United States".
 */
public class AreaCode {
    public String code;
    public String name;
}
