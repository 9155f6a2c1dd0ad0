/*
 * Holds shared string constants and two small helpers.
 */
package com.utils;

public class Utils {

    public static final String app_type = "Passenger";
    public static final String action_str = "Action";
    public static final String message_str = "message";

    /**
     * True only for non-null text that has a non-whitespace character; null, "" and "  " all give
     * false.
     */
    public static boolean checkText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static void runGC() {
        System.gc();
    }
}
