/*
 * Drives the post composer end to end: each test opens PublishTweetActivity with an image, a video
 * or no media, types text, presses publish and reads back what the server routes recorded for the
 * signed-in user. Media files are zero-filled files of chosen sizes, and the assertions expect the
 * recorded picture, video and cover values to equal those byte counts. setUp signs in and clears
 * the fast-click clock, so the first click of a test is not taken as a repeat. The last test
 * covers the photo picker alone.
 */
package com.daltedex.smartdialer.hometown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.andes.photopickernew.ui.PhotoPickerInUIActivity;
import com.daltedex.smartdialer.hometown.fragments.SheetDialogFragment;
import com.daltedex.smartdialer.utils.FastClickUtils;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.HometownRoutes;

public class PublishTweetActivityTest extends HometownTestBase {

    /**
     * Signing in comes first, so mHostId is set before publishedTweet reads the host's posts. The
     * field is private, hence reflection; if it is renamed, getDeclaredField throws and every test
     * fails here.
     */
    @Before
    public void setUp() throws Exception {
        login();
        // The fast-click guard keeps the last click time in a static; each test starts a new clock.
        Field lastClick = FastClickUtils.class.getDeclaredField("mLastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(FastClickUtils.getInstance(), 0);
    }

    /**
     * Writes size zero bytes under name in the cache directory, replacing any earlier file of that
     * name; only the length matters, e.g. file("sunset.jpg", 2048) later shows up as picture 2048.
     */
    private static String file(String name, int size) throws IOException {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getAbsolutePath();
    }

    private static PublishTweetActivity open(Intent intent) {
        return Robolectric.buildActivity(PublishTweetActivity.class, intent).setup().get();
    }

    /**
     * Asserts exactly one post by the host, so a publish that failed or ran twice fails here; the
     * base class resets the server before each test.
     */
    private Map<String, Object> publishedTweet() {
        List<String> mine = HometownRoutes.tweetsOf(mHostId);
        assertEquals(1, mine.size());
        return HometownRoutes.tweet(mine.get(0));
    }

    @Test
    public void anImageWithTextIsPublishedAndThenListed() throws IOException {
        String image = file("sunset.jpg", 2048);
        // start launches through the application, so the intent is taken from the started-activity
        // queue rather than built by hand.
        PublishTweetActivity.start(app(), "c1", image);
        PublishTweetActivity activity = open(nextStarted(PublishTweetActivity.class));
        View publish = activity.findViewById(R.id.btn_publish);
        EditText text = activity.findViewById(R.id.et_content);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_tweet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_img).getVisibility());
        // Even with an image attached, empty and whitespace-only text keep publish disabled.
        assertFalse(publish.isEnabled());
        text.setText("   ");
        assertFalse(publish.isEnabled());
        text.setText("家乡的晚霞");
        assertTrue(publish.isEnabled());

        click(publish);
        // The progress dialog must be up right after the click; waiting for isFinishing then
        // covers the upload.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在发布, 请稍后"));
        waitFor(activity::isFinishing);
        Map<String, Object> tweet = publishedTweet();
        assertEquals("家乡的晚霞", tweet.get("content"));
        assertEquals(1, tweet.get("type"));
        assertEquals("c1", tweet.get("circle"));
        assertEquals(2048, tweet.get("picture"));

        // A fresh PersonalTweetActivity lists the host's posts; its adapter is set only once
        // loading ends.
        PersonalTweetActivity list = Robolectric.buildActivity(PersonalTweetActivity.class).setup().get();
        ListView posts = list.findViewById(R.id.hometown_list);
        waitFor(() -> posts.getAdapter() != null);
        assertEquals(1, posts.getAdapter().getCount());
        assertTrue(posts.getAdapter().getItem(0).toString().startsWith("家乡的晚霞"));
    }

    @Test
    public void aVideoForResultIsPublishedWithItsCoverAndReturnsOk() throws IOException {
        MediaParam video = new MediaParam();
        // The video and its cover get different sizes, 4096 and 512, so the assertions can tell
        // which file was sent as which.
        video.filesType = PublishTweetActivity.FILE_TYPE_VIDEO;
        video.filePath = file("rain.mp4", 4096);
        video.fileDefaultPic = file("rain.png", 512);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PublishTweetActivity.startForResult(caller, "c1", video);
        // startForResult goes through the caller, so the intent is read from the caller's shadow,
        // not the application queue.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        PublishTweetActivity activity = open(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_tweet_video_hint).getVisibility());
        ((EditText) activity.findViewById(R.id.et_content)).setText("雨声助眠");
        click(activity.findViewById(R.id.btn_publish));
        waitFor(activity::isFinishing);
        // Opened for a result, the activity must report RESULT_OK once the post went through.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, Object> tweet = publishedTweet();
        assertEquals(2, tweet.get("type"));
        assertEquals(4096, tweet.get("video"));
        assertEquals(512, tweet.get("cover"));
    }

    @Test
    public void aPickedImageCanBeDeletedAgain() throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishTweetActivity activity = open(new Intent(app(), PublishTweetActivity.class).putExtra("extra_circle_id", "c1"));
        ((EditText) activity.findViewById(R.id.et_content)).setText("晚安");
        // Text alone leaves publish disabled while no media is attached.
        assertFalse(activity.findViewById(R.id.btn_publish).isEnabled());
        click(activity.findViewById(R.id.btn_add_img));
        // The add-image click shows a dialog fragment tagged sheet; its item 0 starts the picker.
        SheetDialogFragment sheet = (SheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sheet");
        ListView items = ((AlertDialog) sheet.getDialog()).getListView();
        assertEquals("拍摄\n照片或小视频", items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 0, 0);
        pass(50);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerInUIActivity.class.getName(), picker.getComponent().getClassName());

        MediaParam picked = new MediaParam();
        picked.filePath = file("moon.jpg", 100);
        ArrayList<MediaParam> list = new ArrayList<>();
        list.add(picked);
        // Delivers the picker's result directly: a one-item MediaParam list under SELECTED_PHOTOS,
        // which shows the image and enables publish.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_tweet).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_publish).isEnabled());

        // Deleting the image brings back the add button and disables publish again, though the
        // text remains.
        click(activity.findViewById(R.id.btn_delete_img));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add_img).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_publish).isEnabled());
    }

    @Test
    public void thePickerCopiesTheChosenFileAndHandsItBack() throws IOException {
        String chosen = file("gallery.jpg", 300);
        // The picker is built on its own; on setup it asks for content with ACTION_GET_CONTENT.
        Activity picker = Robolectric.buildActivity(PhotoPickerInUIActivity.class, PhotoPickerInUIActivity.getStartIntent("u1", 1)).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A file URI result makes the picker finish with a one-item list whose path must hold the
        // 300 bytes written above; filesType 0 is expected for an image.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(chosen))));
        assertTrue(picker.isFinishing());
        ArrayList<MediaParam> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("SELECTED_PHOTOS");
        assertEquals(0, result.get(0).filesType);
        assertEquals(300, new File(result.get(0).filePath).length());
    }
}
