/*
 * Small string helpers: stripping or detecting a lower-cased .mp3/.mp4 suffix, building unique
 * request tags, hex-encoding bytes, turning a fixed set of HTML entities back into characters,
 * taking the last path segment and removing whitespace. Each static method works only on its
 * arguments.
 */
package com.bravano.vvportal.util;

import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String LOWER_MP3 = ".mp3";
    private static final String LOWER_MP4 = ".mp4";

    private StringUtil() {
    }

    /**
     * 判断字符串后缀 是否为音视频
     */
    public static boolean hasMediaSuffix(String fileName) {
        // Lower-casing makes the test case-insensitive, so "a.MP4" counts as media.
        fileName = fileName.toLowerCase();
        return fileName.endsWith(LOWER_MP3) || fileName.endsWith(LOWER_MP4);
    }

    /**
     * Removes a trailing .mp3 or .mp4 in any letter case while keeping the original case of the
     * rest. Example: "Song.MP3" becomes "Song"; other names come back unchanged.
     */
    public static String subMediaSuffix(String fileName) {
        String suffix = null;
        String lowerFileName = fileName.toLowerCase();
        if (lowerFileName.endsWith(LOWER_MP3)) {
            suffix = LOWER_MP3;
        } else if (lowerFileName.endsWith(LOWER_MP4)) {
            suffix = LOWER_MP4;
        }
        if (!TextUtils.isEmpty(suffix)) {
            // The position comes from the lower-cased copy but cuts the original string, which
            // assumes both have the same length.
            int suffixPosition = lowerFileName.lastIndexOf(suffix);
            if (suffixPosition != -1) {
                fileName = fileName.substring(0, suffixPosition);
            }
        }
        return fileName;
    }

    /**
     * The timestamp and random UUID make each tag distinct even for repeated calls with the same
     * class.
     */
    public static String volleyTag(Class cla) {
        return cla.getName() + "/" + System.currentTimeMillis() + "/" + UUID.randomUUID();
    }

    public static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte arrayByte : arrayBytes) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
            // byte gives exactly two lower-case digits. Example: 0x0A gives "10a", which becomes
            // "0a"; the byte −1 masks to 255, giving "1ff", which becomes "ff".
            stringBuilder.append(Integer.toString((arrayByte & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuilder.toString();
    }

    public static String htmlReplace(String str) {
        // The replacements run in sequence on the previous result, so "&amp;lt;" first becomes
        // "&lt;" and then "<".
        str = str.replace("&ldquo;", "\u201c");
        str = str.replace("&rdquo;", "\u201d");
        str = str.replace("&nbsp;", " ");
        str = str.replace("&amp;", "&");
        str = str.replace("&#39;", "'");
        str = str.replace("#39;", "'");
        str = str.replace("&rsquo;", "\u2019");
        str = str.replace("&mdash;", "\u2014");
        str = str.replace("&ndash;", "\u2013");
        str = str.replace("&quot;", "\"");
        str = str.replace("&#34;", "\"");
        str = str.replace("&lt;", "<");
        str = str.replace("&#60;", "<");
        str = str.replace("&gt;", ">");
        str = str.replace("&#62;", ">");
        return str;
    }

    /**
     * Returns the text after the last '/', the whole string when there is none, and "" when the
     * string ends with '/'.
     */
    public static String getFileAllName(String url) {
        String r = url;
        int lastIndex = r.lastIndexOf("/");
        if (lastIndex != -1) {
            r = r.substring(lastIndex + 1);
        }
        return r;
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s* also matches empty runs, which replaceAll leaves as they are, so the effect is
            // to remove every whitespace character. A null input gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
