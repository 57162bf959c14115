package com.melretec.ossdk.agent.pay;

import android.content.Intent;

import com.melretec.ossdk.agent.model.OSOrderParam;

/**
 * Google支付抽象类
 * 
 */
public abstract class GooglePayManager extends PayHandlerBase {

    /**
     * google支付处理
     * 
     */
    public abstract void pay(OSOrderParam osOrderParam);

    /**
     * google结果回调具体实现
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true successful or false
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 手动刷新订单
     * 
     */
    public abstract void queryInventory();

}
