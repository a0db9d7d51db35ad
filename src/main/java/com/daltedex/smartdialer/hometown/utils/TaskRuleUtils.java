/*
 * Opens the task rule page in TouchLifePageActivity, passing the page address through
 * ServerUrl.of, a fixed title and a hidden tab bar.
 */
package com.daltedex.smartdialer.hometown.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;

/** The page telling how tasks, levels and rewards work. */
public class TaskRuleUtils {
    private static final String RULE_URL = "https://hometown.example/hometown/task/rule.html";

    public static void showTaskRulePage(Context context) {
        Intent intent = new Intent(context, TouchLifePageActivity.class);
        intent.putExtra(TouchLifePageActivity.EXTRA_URL_STRING, ServerUrl.of(RULE_URL));
        intent.putExtra(TouchLifePageActivity.EXTRA_TITLE, "任务规则");
        intent.putExtra(TouchLifePageActivity.EXTRA_SHOW_TAB_BAR, false);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws. An Activity context starts the page in its
        // own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
