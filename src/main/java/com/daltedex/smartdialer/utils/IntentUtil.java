/*
 * Builds and starts the app's intents: the tab host, the in-app web page, camera capture and crop,
 * and an SMS draft. Methods that start from the application context add FLAG_ACTIVITY_NEW_TASK, as
 * a start outside an activity needs.
 */
package com.daltedex.smartdialer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import java.util.ArrayList;

public class IntentUtil {
    /** The startup screen (the tab host) on top of its task, in a new task. */
    public static Intent getStartupIntentClearTop(Context context) {
        return getStartupIntentClearTop(context, true);
    }

    public static Intent getStartupIntentClearTop(Context context, boolean newTask) {
        Intent intent = new Intent(context, TPDTabActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing tab host and hands
        // that host the intent, instead of making a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A context that is not an activity forces a new task even when newTask is false.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The in-app web page for url. */
    public static Intent viewLinkInOurWebPage(String url, String title, boolean needToken, boolean showBackOnMainPage, boolean showTabBar) {
        Intent intent = new Intent(TPApplication.getAppContext(), TouchLifePageActivity.class);
        intent.putExtra(TouchLifePageActivity.EXTRA_URL_STRING, url);
        intent.putExtra(TouchLifePageActivity.EXTRA_TITLE, title);
        intent.putExtra(TouchLifePageActivity.EXTRA_NEED_TOKEN, needToken);
        intent.putExtra(TouchLifePageActivity.EXTRA_SHOW_BACK_ON_MAIN_PAGE, showBackOnMainPage);
        intent.putExtra(TouchLifePageActivity.EXTRA_SHOW_TAB_BAR, showTabBar);
        // The close-button extra is not set, so the page hides that button.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** animRes: the enter animation, 0 for the default one. */
    public static void startIntentForResult(Activity activity, Intent intent, int requestCode, int animRes) {
        activity.startActivityForResult(intent, requestCode);
        if (animRes != 0) {
            // overridePendingTransition must come directly after the start call to apply to it. No
            // exit animation is given.
            activity.overridePendingTransition(animRes, 0);
        }
    }

    /** Starts from the application; animType 0 is the default transition, the only one it has. */
    public static void startIntent(Intent intent, int animType) {
        // The application context cannot start an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TPApplication.getAppContext().startActivity(intent);
    }

    public static Intent getTakePhotoIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to output rather than returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static Intent getCropImageIntent(Uri source, int aspectX, int aspectY, int outputX, int outputY, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Setting return-data to false, together with EXTRA_OUTPUT, asks the crop activity to
        // write the image to output rather than return it in the result.
        intent.putExtra("return-data", false);
        return intent;
    }

    public static Intent getSMSIntent(Context context, ArrayList<String> numbers, String body) {
        // Numbers are joined with semicolons, so ["123", "456"] gives smsto:123;456, and an empty
        // list gives smsto: with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
        intent.putExtra("sms_body", body);
        return intent;
    }
}
