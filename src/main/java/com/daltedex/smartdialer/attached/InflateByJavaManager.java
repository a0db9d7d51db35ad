/*
 * Maps layout resource ids to inflaters that build views in Java; inflate delegates to the
 * registered one and returns null for any unregistered layout.
 */
package com.daltedex.smartdialer.attached;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.javainflater.TPDTabActivityInflater;

import java.util.HashMap;

public class InflateByJavaManager implements IJavaInflater{
    private static HashMap<Integer,IJavaInflater> sInflateMap = new HashMap<Integer, IJavaInflater>(){
        {
            put(R.layout.activity_main,new TPDTabActivityInflater());
        }
    };

    @Override
    public View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot,int theme) {

        IJavaInflater inflater = sInflateMap.get(layoutId);

        if(inflater == null) return null;

        return inflater.inflate(context, layoutId,root,attachToRoot,theme);
    }
}
