/*
 * Maps each of the five category titles used in LanguageUtil to a placeholder drawable resource
 * id. getMap hands out the live static map, so a change made by one caller is seen by all.
 */
package com.daltedex.deepsleep.utils;

import com.daltedex.module_deepsleep.R;

import java.util.HashMap;

public class PlaceHoldPic {
    static HashMap<String, Integer> sMap = new HashMap<>();

    static {
        sMap.put("Anti-Stress", R.drawable.placehold_all_in_harmony);
        sMap.put("Mechanical", R.drawable.placehold_cure_insomnia);
        sMap.put("Morning Wake Up", R.drawable.placehold_bird_sound);
        sMap.put("Natural", R.drawable.placehold_birdcall);
        sMap.put("Sleep Sounds", R.drawable.placehold_bamboo_flute);
    }

    public static HashMap<String, Integer> getMap(){
        return sMap;
    }
}
