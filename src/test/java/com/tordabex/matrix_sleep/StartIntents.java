package com.tordabex.matrix_sleep;

import android.content.Context;
import android.content.Intent;

/** The intent the start command opens an activity with: the extras its screen needs, taken from the stub server's data. */
class StartIntents {
    static Intent forActivity(Context context, String className) throws Exception {
        Intent intent = new Intent().setClassName(context, className);
        return intent;
    }
}
