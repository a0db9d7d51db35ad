package com.daltedex.smartdialer.retrofit.model.sincere;

/** success 0: keep polling; isAsked 1: I ask the first question. */
public class SincereMatchResult {
    public int success;
    public int isAsked;
    public SincereMatchOtherInfo otherInfo;

    @Override
    public String toString() {
        return "SincereMatchResult{" + success + ", " + isAsked + ", " + otherInfo + "}";
    }
}
