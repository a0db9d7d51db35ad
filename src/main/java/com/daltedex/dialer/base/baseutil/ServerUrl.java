package com.daltedex.dialer.base.baseutil;

/**
 * The one setting that points the app at another backend: the system property "server.url"
 * (for example http://127.0.0.1:8080) takes the place of the scheme, host and port of every
 * backend URL. Unset, the URLs stay as the code names them.
 */
public class ServerUrl {
    public static final String PROPERTY = "server.url";

    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int end = url.indexOf('/', start < 0 ? 0 : start + 3);
        String rest = end < 0 ? "" : url.substring(end);
        return server.endsWith("/") && rest.startsWith("/") ? server + rest.substring(1) : server + rest;
    }
}
