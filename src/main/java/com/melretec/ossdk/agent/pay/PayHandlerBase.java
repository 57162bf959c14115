package com.melretec.ossdk.agent.pay;

public abstract class PayHandlerBase {

    /**
     * 判定当前实现是否可以使用
     * 
     * @return true 正常可以使用, false 支付模块处于等待初始化完成或者出现服务异常
     */
    public boolean isEnabled() {
        /*
         * 默认支付通道都是可以使用的
         */
        return true;
    }

    /**
     * Default does nothing; implementations holding resources override it.
     */
    public void release() {/* DO nothing */
    }

}
