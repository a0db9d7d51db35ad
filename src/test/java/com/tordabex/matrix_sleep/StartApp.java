/*
 * Runs one activity the way a user would open it and records what it shows. The flow is: grant
 * storage permissions, optionally sign in, build the intent with StartIntents, and create the
 * activity through Robolectric's full setup. The main looper is then idled in real time for
 * start.wait ms (3000 by default), so replies from background threads get handled. The decor view
 * is drawn twice: the first frame starts the fade-ins, the looper clock is then advanced 3 s, and
 * any remaining animations are cleared before the second draw. That second bitmap is saved as the
 * PNG, and the visible views are printed as an indented tree.
 */
package com.tordabex.matrix_sleep;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the app from its Application and the launcher, or the
 * activity named by -Dstart=<class>, against the stub server (signed in first with
 * -Dstart.login=true; the launcher on its discovery tab with -Dstart.discovery=true); prints what
 * the screen shows and saves target/screenshot-<Activity>.png. Not part of the test run (its name
 * is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the app is signed in or any activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Boolean.getBoolean("start.login")) {
            AccountUtil.login(app, "start");
            // Waits at most 10 s for the sign-in, as AppTest.waitFor does.
            waitFor(AccountUtil::isLogged);
        }
        // Without -Dstart the launcher TPDTabActivity is opened.
        String name = System.getProperty("start", TPDTabActivity.class.getName());
        Intent intent = StartIntents.forActivity(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // A real-time loop rather than a single idle, so that work finishing on other threads
        // during the wait is still run on the main looper.
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // A first frame starts the screens' fade-ins; the picture is taken with them ended.
        draw(root);
        // Advances the main looper's clock by 3 s, so the animation frames scheduled by the first
        // draw run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        endAnimations(root);
        Bitmap bitmap = draw(root);
        System.out.println("== " + cls.getSimpleName() + " shows:");
        print(root, "");
        File out = new File("target/screenshot-" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // For PNG the quality argument is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /**
     * 720 x 1280 px is the configured w360dp-h640dp screen at xhdpi's factor of 2 (360 x 2 and 640
     * x 2).
     */
    private static Bitmap draw(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Clears both the view's own animation and, for groups, the layout animation, then recurses
     * into every child.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setLayoutAnimation(null);
            for (int i = 0; i < group.getChildCount(); i++) {
                endAnimations(group.getChildAt(i));
            }
        }
    }

    /**
     * An INVISIBLE or GONE view is skipped together with its whole subtree. A view is printed only
     * if it has a resolvable id name or is a TextView; a TextView with empty text still prints as
     * "". Each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up; ids with no resource entry print no name.
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException, which is a RuntimeException, for
     * ids that are not in the resources, such as generated view ids.
     */
    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
