/*
 * RelativeLayout counterpart of the catching layout: any Exception thrown while dispatching child
 * drawing is caught. A key is formed from the catchTag attribute followed by all "Bitmap@" tokens
 * in the stack trace. On a key's first occurrence the key is marked false in preferences and, when
 * needClose is set, the hosting Activity is finished. Attributes come from XML through init; the
 * one-argument constructor leaves both fields at their defaults.
 */
package com.daltedex.deepsleep.ui.baseviewgroup;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_deepsleep.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatchableRelativeLayout extends RelativeLayout {
    private String mCatchTag;
    private boolean needCloseActivity = false;

    public CatchableRelativeLayout(Context context) {
        super(context);
    }

    public CatchableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CatchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The styleable must be recycled after reading, which is why both values are copied
            // into fields first.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.catchTag);
            mCatchTag = typedArray.getString(R.styleable.catchTag_catchTag);
            needCloseActivity = typedArray.getBoolean(R.styleable.catchTag_needClose, false);
            typedArray.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            String stackTraceString = Log.getStackTraceString(e);
            StringBuilder builder = new StringBuilder();
            // \w+ takes letters, digits and underscores after "@", so "Bitmap@a1b2" is captured
            // whole and appended after the tag in order of appearance.
            Matcher matcher = Pattern.compile("Bitmap@\\w+").matcher(stackTraceString);
            builder.append(mCatchTag);
            while (matcher.find()) {
                builder.append(matcher.group());
            }
            String key = builder.toString();
            // Passing true as the default lets an unrecorded key through once; storing false right
            // after blocks that key from reaching the finish step again.
            if (PrefUtil.getKeyBoolean(key, true)) {
                PrefUtil.setKey(key,false);

                if (needCloseActivity) {
                    Activity activity = (Activity) getContext();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
    }

}
