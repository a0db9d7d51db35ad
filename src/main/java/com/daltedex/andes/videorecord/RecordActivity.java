/*
 * Offers the camera apps for video and for photos in one chooser, turns the capture into a
 * MediaParam in the cache, and ends through PhotoPickerInUIActivity.finishWith, so callers and the
 * bridge see the same result as from the picker.
 */
package com.daltedex.andes.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.andes.photopickernew.ui.PhotoPickerInUIActivity;
import com.daltedex.base.tplog.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shoots a photo or a short video with the device's camera and hands it back like the picker
 * does, under "SELECTED_PHOTOS".
 */
public class RecordActivity extends Activity {
    private static final String TAG = "RecordActivity";
    private static final int RC_SHOOT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after re-creation, when the chooser or camera is already showing.
        if (savedInstanceState == null) {
            // EXTRA_DURATION_LIMIT is in seconds, so videos stop at 15 s.
            Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
            Intent chooser = Intent.createChooser(video, "拍摄照片或小视频");
            // Photo capture is added as an extra choice next to the video apps.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            startActivityForResult(chooser, RC_SHOOT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MediaParam param = null;
        if (resultCode == RESULT_OK && data != null) {
            // A video capture returns a content URI and goes through the picker's copy; a photo
            // capture without EXTRA_OUTPUT returns only a thumbnail Bitmap in the "data" extra.
            if (data.getData() != null) {
                param = PhotoPickerInUIActivity.toMediaParam(this, data.getData());
            } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                param = savePhoto((Bitmap) data.getParcelableExtra("data"));
            }
        }
        // param stays null on a cancel or an unknown reply, which finishes as RESULT_CANCELED.
        PhotoPickerInUIActivity.finishWith(this, param);
    }

    private MediaParam savePhoto(Bitmap photo) {
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        // Uses the same cache folder and millisecond naming as the picker's copies.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            TLog.e(TAG, "cannot save the photo: " + e);
            return null;
        }
        MediaParam param = new MediaParam();
        param.filesType = 0;
        param.filePath = file.getAbsolutePath();
        return param;
    }
}
