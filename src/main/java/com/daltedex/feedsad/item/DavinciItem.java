package com.daltedex.feedsad.item;

import java.io.Serializable;
import java.util.ArrayList;

/** One ad of the app's own ad server ("Davinci"): its pictures, its landing page and the URLs that report it. */
public class DavinciItem implements Serializable {
    public ArrayList<String> mImageUrlList = new ArrayList<>();
    public String mUrl;
    public ArrayList<String> mEdMonitorUrls = new ArrayList<>();
    public ArrayList<String> mClkMonitorUrls = new ArrayList<>();
}
