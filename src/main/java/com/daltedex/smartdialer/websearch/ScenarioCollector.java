package com.daltedex.smartdialer.websearch;

import com.daltedex.smartdialer.usage.StatRecorder;

/** Records what the user does on the index and discovery screens. */
public class ScenarioCollector {
    private static final String PATH = "path_scenario";

    public static void indexItemClick(String item) {
        StatRecorder.record(PATH, "index_item_click", item);
    }

    public static void customEvent(String event) {
        StatRecorder.record(PATH, "custom_event", event);
    }
}
