package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotTest extends HometownTestBase {
    private static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 30; i++) { pass(100); Thread.sleep(30); }
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/i11-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        login();
        shot(Robolectric.buildActivity(TaskCenterActivity.class).setup().get(), "tasks");
        HometownTweetDetailActivity.start(app(), "t1", 0);
        shot(Robolectric.buildActivity(HometownTweetDetailActivity.class, nextStarted(HometownTweetDetailActivity.class)).setup().get(), "detail");
        FancyBrowserVideoActivity.start(app(), tweet("t2"), 1);
        shot(Robolectric.buildActivity(FancyBrowserVideoActivity.class, nextStarted(FancyBrowserVideoActivity.class)).setup().get(), "video");
        PublishTweetActivity.start(app(), "c1", null);
        shot(Robolectric.buildActivity(PublishTweetActivity.class, nextStarted(PublishTweetActivity.class)).setup().get(), "publish");
        shot(Robolectric.buildActivity(AssetCenter.class).setup().get(), "wallet");
    }
}
