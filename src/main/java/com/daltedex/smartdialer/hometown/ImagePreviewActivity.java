/*
 * Shows one picture on the full screen. start puts the path and a caller code into an intent.
 * onCreate builds a black, fit-center ImageView as the whole content view, makes a tap on it
 * finish the activity, and lets Glide load the path into it.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltedex.smartdialer.TPBaseActivity;

/** Shows one picture (a URL or a local path) on the whole screen; a tap closes it. */
public class ImagePreviewActivity extends TPBaseActivity {
    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_FROM = "extra_from";

    public static void start(Context context, String path, int from) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_FROM, from);
        // A non-activity context has no task to join, so the new activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        // Glide.with(this) ties the request to this activity's lifecycle, so the load stops when
        // the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_PATH)).into(image);
    }
}
