package com.daltedex.andes.newchat.imgmsg.compress.event;

import com.daltedex.andes.photopickernew.data.MediaParam;

/** What the picker asks of the app that opened it. */
public interface MainAppMethodInterface {
    void onMediaSelected(MediaParam mediaParam);
}
