package com.daltedex.smartdialer.hometown.utils;

import com.daltedex.andes.newchat.imgmsg.compress.event.MainAppMethodInterface;
import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.smartdialer.usage.StatRecorder;

/** The app's side of the picker bridge for the post editor: counts what kind of medium was chosen. */
public class AppSelectImageMethodInterface implements MainAppMethodInterface {
    @Override
    public void onMediaSelected(MediaParam mediaParam) {
        StatRecorder.record("path_hometown", "tweet_edit_media_selected", mediaParam.filesType == 1 ? "video" : "image");
    }
}
