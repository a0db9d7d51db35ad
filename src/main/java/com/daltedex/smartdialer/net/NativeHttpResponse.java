package com.daltedex.smartdialer.net;

/**
 * Status and body text of a finished request.
 */
public class NativeHttpResponse {
    public final int code;
    public final String body;

    public NativeHttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
