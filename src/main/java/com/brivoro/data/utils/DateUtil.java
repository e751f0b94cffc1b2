package com.brivoro.data.utils;

import java.util.Locale;

/**
 * Date helpers for the wristband data.
 */
public class DateUtil {

    /**
     * Formats a date as "yyyy-MM-dd" (month 1-12).
     */
    public static String formatTheDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
