/*
 * Checks whether a string is an unsigned decimal integer: "0" and "007" pass, while "-1", "1.5",
 * empty and null fail. Length is not limited, so the value may not fit an int.
 */
package com.bravano.vvportal.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class NumberValidationUtil {

    private static final Pattern NATURE_NUMBER = Pattern.compile("^\\d+$");

    private NumberValidationUtil() {
    }

    /**
     * 是否为自然数（0和正整数）
     */
    public static boolean isNatureNumber(String str) {
        return !TextUtils.isEmpty(str) && NATURE_NUMBER.matcher(str).matches();
    }
}
