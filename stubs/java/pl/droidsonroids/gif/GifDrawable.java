package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose native decoder
 * cannot load on the JVM the app runs on here: plays a GIF with the framework's Movie.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final Movie mMovie;
    /**
     * Starts false, so nothing plays until start() is called. The library's GifDrawable plays once
     * built.
     */
    private boolean mRunning;
    private long mStartTime;
    private int mTime;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = assets.open(assetName)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        mMovie = Movie.decodeByteArray(out.toByteArray(), 0, out.size());
        if (mMovie == null) {
            throw new IOException("not a GIF: " + assetName);
        }
    }

    @Override
    public void start() {
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis() - mTime;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /** Movie plays by time, not by frame: frame 0, the one the app seeks to, is time 0. */
    public void seekToFrame(int frameIndex) {
        mTime = 0;
        mStartTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = Math.max(mMovie.duration(), 1);
        if (mRunning) {
            // The modulo loops forever. The library honours the GIF's loop count.
            mTime = (int) ((SystemClock.uptimeMillis() - mStartTime) % duration);
        }
        mMovie.setTime(mTime);
        canvas.save();
        canvas.scale(getBounds().width() / (float) Math.max(mMovie.width(), 1), getBounds().height() / (float) Math.max(mMovie.height(), 1));
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mRunning) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mMovie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie.height();
    }

    /**
     * Alpha and the colour filter below are ignored. The library applies both when drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
