/*
 * Exception carrying a message and a numeric code. The message is stored twice: setMsg changes
 * only getMsg, while getMessage keeps the constructor value.
 */
package com.daltedex.deepsleep.http.retrofit.model.exception;

public class RequestException extends Exception{
    private int mErrorCode;
    private String mMsg;

    public RequestException(String msg, int errorCode) {
        super(msg);
        this.mMsg = msg;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }
}
