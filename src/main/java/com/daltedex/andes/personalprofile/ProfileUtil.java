/*
 * Opens PersonProfileActivity for a user id from any context; both entry points end in
 * startPersonProfile.
 */
package com.daltedex.andes.personalprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ProfileUtil {
    /** Opens a user's profile. */
    /** from: the entry the profile is opened from (8: nearby people). */
    public static void startProfileWithFrom(Context context, String userId, int from) {
        startPersonProfile(context, userId);
    }

    public static void startPersonProfile(Context context, String userId) {
        Intent intent = new Intent(context, PersonProfileActivity.class);
        intent.putExtra(PersonProfileActivity.EXTRA_USER_ID, userId);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, or Android rejects the call.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
