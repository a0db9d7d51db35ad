package com.daltedex.smartdialer.telephony;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How this phone tells its two SIMs apart: the call-broadcast extra naming the slot and its value
 * for SIM 1 and SIM 2, the call-log column holding the SIM and its two values, and the per-SIM
 * content uri (empty when there is none). Stored in prefs as "key=value;..." (toString).
 */
public class DualSimInfo {
    public String slotKey = "";
    public int slotOne = 0;
    public int slotTwo = 1;
    public String logColumn = "";
    public String logOne = "";
    public String logTwo = "";
    public String uri = "";

    public static class DSIFormatException extends Exception {
        public DSIFormatException(String message) {
            super(message);
        }
    }

    public static DualSimInfo loadFromString(String s) throws DSIFormatException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String field : TextUtils.isEmpty(s) ? new String[0] : s.split(";")) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                throw new DSIFormatException("bad field '" + field + "' in " + s);
            }
            map.put(field.substring(0, eq), field.substring(eq + 1));
        }
        if (!map.containsKey("slot_one") || !map.containsKey("slot_two")) {
            throw new DSIFormatException("no slots in " + s);
        }
        DualSimInfo info = new DualSimInfo();
        try {
            info.slotOne = Integer.parseInt(map.get("slot_one"));
            info.slotTwo = Integer.parseInt(map.get("slot_two"));
        } catch (NumberFormatException e) {
            throw new DSIFormatException("bad slot in " + s);
        }
        info.slotKey = value(map, "slot_key");
        info.logColumn = value(map, "log_column");
        info.logOne = value(map, "log_one");
        info.logTwo = value(map, "log_two");
        info.uri = value(map, "uri");
        return info;
    }

    private static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "slot_key=" + slotKey + ";slot_one=" + slotOne + ";slot_two=" + slotTwo + ";log_column=" + logColumn
                + ";log_one=" + logOne + ";log_two=" + logTwo + ";uri=" + uri;
    }
}
