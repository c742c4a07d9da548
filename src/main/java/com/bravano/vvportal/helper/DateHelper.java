/*
 * Supplies the date patterns used for display and logging. Each call returns a new formatter in
 * the device's default locale.
 */
package com.bravano.vvportal.helper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {
    /**
     * A fresh instance per call means callers never share one mutable, non-thread-safe
     * SimpleDateFormat.
     */
    public static SimpleDateFormat getDateFormat() {

        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    public static SimpleDateFormat getDateTimeFormat() {

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static SimpleDateFormat getErrDateTimeFormat() {

        // An underscore replaces the space between the date and the time, so the output has no
        // spaces.
        return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
    }

    public static SimpleDateFormat getPromoResultFormat() {

        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    public static SimpleDateFormat getPromoMonthFormat() {

        // Characters that are not ASCII letters, such as 年 and 月, are printed literally rather
        // than read as pattern fields.
        return new SimpleDateFormat("yyyy年M月", Locale.getDefault());
    }

    public static SimpleDateFormat getGrowthRecordFormat() {

        return new SimpleDateFormat("M月d日", Locale.getDefault());
    }

    public static SimpleDateFormat getNewsFormat() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    }
}
