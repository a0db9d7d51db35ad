/*
 * One banner of a nearby module: an image with its width and height, and the diversion URL it
 * points to.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import java.io.Serializable;

public class Banner implements Serializable {
    public String imageUrl;
    public String diversionUrl;
    public float imageWidth;
    public float imageHeight;

    @Override
    public String toString() {
        return "Banner{" + imageUrl + " -> " + diversionUrl + "}";
    }
}
