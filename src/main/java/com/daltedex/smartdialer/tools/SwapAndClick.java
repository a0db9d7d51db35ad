package com.daltedex.smartdialer.tools;

import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * The actions of a swipe left and a swipe right on a dial-pad result, by key ("direct_call",
 * "direct_call_slot_one", "direct_call_slot_two", "send_sms").
 */
public class SwapAndClick {
    private static final String PREF_LEFT = "swap_left_action_key";
    private static final String PREF_RIGHT = "swap_right_action_key";

    public String getSwapLeftActionKey() {
        return PrefUtil.getKeyString(PREF_LEFT, "direct_call");
    }

    public void setSwapLeftActionKey(String key) {
        PrefUtil.setKey(PREF_LEFT, key);
    }

    public String getSwapRightActionKey() {
        return PrefUtil.getKeyString(PREF_RIGHT, "send_sms");
    }

    public void setSwapRightActionKey(String key) {
        PrefUtil.setKey(PREF_RIGHT, key);
    }
}
