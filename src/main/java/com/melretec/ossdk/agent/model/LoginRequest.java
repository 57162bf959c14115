package com.melretec.ossdk.agent.model;

/**
 * What the game is told on a successful login. extra is JSON, e.g. {"isVisitor":true}.
 */
public class LoginRequest {
    public String uid;
    public String nickName;
    public String token;
    public String extra;
}
