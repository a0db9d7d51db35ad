/*
 * Immutable pair of an IP string and a port number.
 */
package com.daltedex.looop;

public class SockAddr {
    public final String ip;
    public final int port;

    public SockAddr(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
