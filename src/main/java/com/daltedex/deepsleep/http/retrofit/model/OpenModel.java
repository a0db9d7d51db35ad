package com.daltedex.deepsleep.http.retrofit.model;

import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Payload of the usage record reply. updateRet equal to "suc" means the record was accepted.
 */
public class OpenModel implements Serializable{
    @c(a = "update_res")
    public String updateRet;
}
