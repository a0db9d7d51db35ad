package com.daltedex.smartdialer.pay.weixinpay;

public interface IWeixinPayListener {
    /**
     * @param errCode WeChat's result code as decimal text, "0" when paid
     */
    void onFinished(String errCode);
}
