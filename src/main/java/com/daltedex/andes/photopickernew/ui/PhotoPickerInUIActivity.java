/*
 * Launches the system content picker for images and videos, copies the chosen item into the app's
 * cache, and returns it both through the MainAppTransision bridge and as the activity result.
 * RecordActivity reuses toMediaParam and finishWith, so both screens end the same way. The
 * activity sets no layout of its own.
 */
package com.daltedex.andes.photopickernew.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.daltedex.andes.newchat.imgmsg.compress.event.MainAppTransision;
import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks a photo or a short video from the device's gallery and hands it back as a local file
 * under "SELECTED_PHOTOS" (a list of MediaParam; a video comes with its first frame as cover).
 */
public class PhotoPickerInUIActivity extends Activity {
    private static final String TAG = "PhotoPickerInUIActivity";
    public static final String EXTRA_SELECTED = "SELECTED_PHOTOS";
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_MAX_COUNT = "extra_max_count";
    private static final int RC_PICK = 1;

    /**
     * Uses the application context, so the intent can be built without an activity at hand.
     */
    public static Intent getStartIntent(String hostUserId, int maxCount) {
        Intent intent = new Intent(TPApplication.getAppContext(), PhotoPickerInUIActivity.class);
        intent.putExtra(EXTRA_USER_ID, hostUserId);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a first create: after re-creation, for example on rotation, the system
        // picker is already open and its result still arrives.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            // Multiple selection is requested only when the max count exceeds 1; without the
            // extra, the count defaults to 1.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(pick, RC_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or an intent without a URI all become null, which finishWith
        // reports as RESULT_CANCELED.
        MediaParam param = resultCode == RESULT_OK && data != null && data.getData() != null
                ? toMediaParam(this, data.getData()) : null;
        finishWith(this, param);
    }

    /** Ends the picker (or the recorder) with the medium, or cancelled when there is none. */
    public static void finishWith(Activity activity, MediaParam param) {
        if (param == null) {
            activity.setResult(RESULT_CANCELED);
        } else {
            // The bridge is told first, and only when an interface is registered; the result
            // intent is set afterwards in either case.
            if (MainAppTransision.getInst().getMainAppMethodInterface() != null) {
                MainAppTransision.getInst().getMainAppMethodInterface().onMediaSelected(param);
            }
            ArrayList<MediaParam> list = new ArrayList<>();
            list.add(param);
            // The result is always a one-element list, matching the list type callers read from
            // SELECTED_PHOTOS.
            activity.setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED, list));
        }
        activity.finish();
    }

    /** Copies the content into the app's cache; null when it cannot be read. */
    public static MediaParam toMediaParam(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // The MIME type decides first: "video/mp4" is a video and "image/png" a photo. Only when
        // the resolver knows no type does a ".mp4" URI suffix mark a video.
        boolean video = type != null ? type.startsWith("video/") : uri.toString().endsWith(".mp4");
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // The extension only names the file; the bytes are copied unchanged, so a PNG is stored
        // under .jpg.
        File file = new File(dir, System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // Any failure, including a missing or unreadable source, is caught below and yields null;
        // try-with-resources closes both streams.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            TLog.e(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
        MediaParam param = new MediaParam();
        param.filesType = video ? 1 : 0;
        param.filePath = file.getAbsolutePath();
        if (video) {
            // The cover may be null; the video is still returned.
            param.fileDefaultPic = saveCover(file);
        }
        return param;
    }

    private static String saveCover(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The cover sits beside the video: ".../123.mp4" gets ".../123.mp4.png".
        File cover = new File(video.getPath() + ".png");
        try (OutputStream out = new FileOutputStream(cover)) {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // PNG is lossless, so the quality value 90 has no effect.
            frame.compress(Bitmap.CompressFormat.PNG, 90, out);
            return cover.getAbsolutePath();
        } catch (Exception e) {
            TLog.e(TAG, "no cover of " + video + ": " + e);
            return null;
        } finally {
            // The retriever is released on every path; errors from release itself are dropped.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
