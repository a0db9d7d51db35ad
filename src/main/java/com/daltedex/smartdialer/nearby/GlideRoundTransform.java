/*
 * A Glide bitmap transformation that redraws the source into a bitmap of the same size with
 * rounded corners, reusing a pooled bitmap when one is available.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.daltedex.smartdialer.utils.DimentionUtil;

/** Rounds an image's corners (6dp). */
public class GlideRoundTransform extends BitmapTransformation {
    private static final int RADIUS_DP = 6;

    public GlideRoundTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A pooled bitmap of the source's size is reused; a new one is made only when the pool has
        // none.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels, so drawing a rounded rectangle over the whole
        // bitmap leaves the corners transparent.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = DimentionUtil.dp2px(RADIUS_DP);
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so it includes the radius.
        return "GlideRoundTransform" + RADIUS_DP;
    }
}
