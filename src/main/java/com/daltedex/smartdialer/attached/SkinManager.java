package com.daltedex.smartdialer.attached;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.daltedex.smartdialer.TPApplication;

/**
 * Colours, drawables and layouts of the skin in use. The built-in skin is the app's own
 * resources; layouts that InflateByJavaManager builds in code come from there, the rest from XML.
 */
public class SkinManager {
    private static SkinManager sInst;
    private final IJavaInflater mJavaInflater = new InflateByJavaManager();
    private Resources mResources;

    public static synchronized SkinManager getInst() {
        if (sInst == null) {
            sInst = new SkinManager();
        }
        return sInst;
    }

    private Resources res() {
        if (mResources == null) {
            mResources = TPApplication.getAppContext().getResources();
        }
        return mResources;
    }

    public int getColor(int colorId) {
        return res().getColor(colorId);
    }

    public ColorStateList getColorStateList(int colorId) {
        return res().getColorStateList(colorId);
    }

    /** Also takes colour ids, which give a ColorDrawable. */
    public Drawable getDrawable(int drawableId) {
        return res().getDrawable(drawableId);
    }

    public View inflate(Context context, int layoutId) {
        View view = mJavaInflater.inflate(context, layoutId, null, false, 0);
        return view != null ? view : LayoutInflater.from(context).inflate(layoutId, null);
    }
}
