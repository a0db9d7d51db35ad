/*
 * Tests CompleteProfileActivity, which routes by the signed-in user's stored profile. With no
 * profile or a complete one, it finishes and starts TPDTabActivity. Otherwise it shows step one or
 * step two, depending on which fields are missing. Step one asks for camera and storage
 * permissions, gets an avatar through the image cropper, and sends avatar and nickname to the stub
 * nearby server; step two sends its own missing fields. setUp resets the stub server, logs in and
 * grants both permissions, and NearbyTestUtil supplies polling, clicks and profile setup.
 */
package com.daltedex.smartdialer.profile;

import static com.daltedex.smartdialer.nearby.NearbyTestUtil.app;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.until;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.click;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.page;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.setProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.NearbyRoutes;

public class CompleteProfileActivityTest extends AppTest {
    /**
     * The host user id after login; both the stub server's profiles and UserMetaInfoManager are
     * looked up by it.
     */
    private String mUserId;

    @Before
    public void setUp() {
        NearbyRoutes.reset();
        AccountUtil.login(app(), "test");
        until(AccountUtil::isLogged);
        mUserId = ContactManager.getInst().getHostUserId();
        // Granted by default; the tests that need a permission prompt deny them again.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Built from the activity's own start intent, so any extras that intent sets are present.
     */
    private static CompleteProfileActivity start() {
        return Robolectric.buildActivity(CompleteProfileActivity.class, CompleteProfileActivity.getStartIntent()).setup().get();
    }

    /**
     * Drains every start recorded on the application and counts those aimed at TPDTabActivity;
     * because the list is drained, a later call counts only starts made since the previous one.
     */
    private static int startups() {
        int count = 0;
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Intents with no component count as 0 instead of failing on the class name.
            count += intent.getComponent() != null && intent.getComponent().getClassName().equals(TPDTabActivity.class.getName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void noProfileOrNothingMissingGoesToTheStartupScreen() {
        CompleteProfileActivity none = start();
        until(none::isFinishing);
        assertEquals(1, startups());

        // A complete profile takes the same route; startups() again reads 1 because the first call
        // already drained the earlier start.
        setProfile(mUserId, true);
        CompleteProfileActivity complete = start();
        until(complete::isFinishing);
        assertEquals(1, startups());
    }

    @Test
    public void stepOnePicksACroppedAvatarAndANicknameThenStepTwo() throws Exception {
        // Both permissions are denied so that the page must request them.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setProfile(mUserId, false);
        CompleteProfileActivity activity = start();
        until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Robolectric does not answer permission requests, so the grant is delivered by hand with
        // request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> page(activity, R.id.act_complete_profile_container) instanceof CompleteProfileStepOneFragment
                && page(activity, R.id.act_complete_profile_container).getView() != null);
        View step = page(activity, R.id.act_complete_profile_container).getView();
        EditText nickname = (EditText) step.findViewById(R.id.frag_complete_profile_step_one_edit);
        View ensure = step.findViewById(R.id.frag_complete_profile_step_one_ensure);
        assertEquals("", nickname.getText().toString());
        nickname.setText("小红");
        // A nickname alone leaves the button disabled until an avatar is picked as well.
        assertFalse(ensure.isEnabled());

        click(step.findViewById(R.id.frag_complete_profile_step_one_empty_avatar));
        // Tapping the empty avatar starts the cropper for a result, and the cropper in turn asks
        // for content with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 300×200 PNG is written to the cache dir so the cropper has an image to load
        // through its file URI.
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result is handed back to the profile page by hand, because Robolectric
        // does not chain activity results itself.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The avatar arrives through a wait; after it, the picture shows and the empty placeholder
        // hides.
        until(ensure::isEnabled);
        assertEquals(View.VISIBLE, step.findViewById(R.id.frag_complete_profile_step_one_avatar).getVisibility());
        assertEquals(View.GONE, step.findViewById(R.id.frag_complete_profile_step_one_empty_avatar).getVisibility());

        click(ensure);
        until(() -> page(activity, R.id.act_complete_profile_container) instanceof CompleteProfileStepTwoFragment);
        // Polls until the stub server holds both fields before reading them.
        until(() -> NearbyRoutes.profile(mUserId).has("avatar") && NearbyRoutes.profile(mUserId).has("nickname"));
        JsonObject profile = NearbyRoutes.profile(mUserId);
        assertEquals("小红", profile.get("nickname").getAsString());
        // The avatar URL contains the media path followed by the user id.
        assertTrue(profile.get("avatar").getAsString().contains("/nearby/media/avatar_" + mUserId));
        // The nickname must also reach the local meta info, not only the server.
        until(() -> "小红".equals(UserMetaInfoManager.getInst().getUserMetaInfoByUserId(mUserId).userNickname));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Pressing back on step two finishes the page and starts the tab screen exactly once.
        assertEquals(1, startups());
    }

    @Test
    public void oneMissingPermissionIsAskedFor() {
        // Only storage is denied while camera stays granted; a single missing permission is still
        // enough to cause a request.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setProfile(mUserId, false);
        CompleteProfileActivity activity = start();
        until(() -> shadowOf(activity).getLastRequestedPermission() != null);
    }

    @Test
    public void stepTwoSendsTheMissingFields() {
        UserMetaInfo info = setProfile(mUserId, true);
        // Clearing gender and hometown visibility in a complete profile sends the page to step
        // two.
        info.userGender = null;
        info.hometownAllSee = null;
        UserMetaInfoManager.getInst().saveUserMetaInfo(info);
        CompleteProfileActivity activity = start();
        until(() -> page(activity, R.id.act_complete_profile_container) instanceof CompleteProfileStepTwoFragment
                && page(activity, R.id.act_complete_profile_container).getView() != null);
        View step = page(activity, R.id.act_complete_profile_container).getView();
        View ensure = step.findViewById(R.id.frag_complete_profile_step_two_ensure);
        // The button stays off until gender, age, hometown and a visibility choice are all set;
        // gender and age alone are not enough.
        assertFalse(ensure.isEnabled());
        ((RadioGroup) step.findViewById(R.id.frag_complete_profile_step_two_gender)).check(R.id.frag_complete_profile_step_two_female);
        RadioGroup age = (RadioGroup) step.findViewById(R.id.frag_complete_profile_step_two_age);
        // The third age option, which is sent below as agegroup.
        age.check(age.getChildAt(2).getId());
        assertFalse(ensure.isEnabled());
        ((EditText) step.findViewById(R.id.frag_complete_profile_step_two_hometown)).setText("苏州");
        // Choosing self-only visibility sends the hometown under hometown_self_see and leaves
        // hometown_all_see absent.
        step.findViewById(R.id.frag_complete_profile_step_two_hometown_self).performClick();
        assertTrue(ensure.isEnabled());

        click(ensure);
        until(() -> NearbyRoutes.profile(mUserId).has("gender"));
        JsonObject profile = NearbyRoutes.profile(mUserId);
        assertEquals("female", profile.get("gender").getAsString());
        assertEquals("90后", profile.get("agegroup").getAsString());
        assertEquals("苏州", profile.get("hometown_self_see").getAsString());
        assertNull(profile.get("hometown_all_see"));
        // Sending step two finishes the page and starts the tab screen once.
        assertTrue(activity.isFinishing());
        assertEquals(1, startups());
    }
}
