/*
 * Serializable holder of mAdSpaceId, mTabName and mPostion, carried by MusicsBean through
 * getAdInfo and setAdInfo.
 */
package com.daltedex.deepsleep.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {
    public int      mAdSpaceId;
    public String mTabName;
    public String mPostion;
}
