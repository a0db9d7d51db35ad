package com.daltedex.smartdialer.retrofit.model;

/** A backend call that did not give the expected answer; errorMsg is the text to show the user. */
public class NetworkRequestError extends RuntimeException {
    private final String mErrorMsg;

    public NetworkRequestError(String errorMsg) {
        super(errorMsg);
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
