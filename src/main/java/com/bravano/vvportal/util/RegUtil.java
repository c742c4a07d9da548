/*
 * Escapes regex metacharacters in a search term, leaving * and ? unescaped; for example a.b*
 * becomes a\.b*, and a backslash becomes two.
 */
package com.bravano.vvportal.util;

import android.text.TextUtils;

public class RegUtil {

    // 正则特殊字符，* 和 ? 作为检索通配符保留
    private static final String REG_SPECIAL_CHARS = "\\^$.|+()[]{}";

    private RegUtil() {
    }

    /**
     * 转义检索词中的正则特殊字符，保留通配符 * 和 ?
     */
    public static String replaceSearchWork(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Doubling the length is enough even if every character gets escaped.
        StringBuilder sb = new StringBuilder(str.length() * 2);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (REG_SPECIAL_CHARS.indexOf(c) != -1) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
