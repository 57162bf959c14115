package com.melretec.ossdk.agent.model;

/**
 * What the game is told on a successful payment; platformOrderId is the SDK's order id.
 */
public class PayResult {
    public String goodsId;
    public String platformOrderId;
    public String message;
}
