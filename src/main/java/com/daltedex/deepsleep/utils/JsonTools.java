/*
 * Turns objects into JSON text and back through one shared Gson instance built with default
 * settings when the class loads.
 */
package com.daltedex.deepsleep.utils;

import java.io.IOException;

public class JsonTools {

    public static com.google.gson.Gson gson = null;

    static {
        if (gson == null) {
            gson = new com.google.gson.GsonBuilder().create();
        }
    }

    /**
     * A null object is rejected with IOException rather than serialized as the text null.
     */
    public static String buildJsonStr(Object obj) throws IOException {
        if (obj == null) {
            throw new IOException("输入为null");
        }

        return gson.toJson(obj);
    }

    /**
     * json字符串转成对象
     *
     */
    public static <T> T fromJson(String str, Class<T> type) {
        if(str == null || "".equals(str)){
            return null;
        }
        return gson.fromJson(str, type);
    }

}
