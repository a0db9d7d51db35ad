package com.daltedex.smartdialer.pay.withdraw.delegate;

/** Posted on the RxBus to change the withdraw screen's page; type 1: the withdrawal was submitted. */
public class WithdrawContentChangeEvent {
    public int type;

    public WithdrawContentChangeEvent(int type) {
        this.type = type;
    }
}
