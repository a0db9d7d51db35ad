package com.daltedex.deepsleep.http;

/**
 * A failed request or a server reply that reports an error; errCode is the server's error_code or -1.
 */
public class SMException extends Exception {
    private int mErrCode = -1;

    public SMException() {
        super();
    }

    public SMException(String msg) {
        super(msg);
    }

    public SMException(int errCode, String msg) {
        super(msg);
        mErrCode = errCode;
    }

    public int getErrCode() {
        return mErrCode;
    }
}
