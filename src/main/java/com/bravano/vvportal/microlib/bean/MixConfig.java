/*
 * Serializable display setting for one mixed-content block. type decides whether the block shows,
 * style whether it is single-line or multi-line, and mixType which block it is. Nested constant
 * classes hold these codes, and the static isHead, isHistory and isIntro helpers test a raw
 * mixType value against them.
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;

public class MixConfig implements Serializable {
    public int type;
    public int style;
    public int mixType;

    public MixConfig(int type, int style, int mixType) {
        this.type = type;
        this.style = style;
        this.mixType = mixType;
    }

    public boolean isShow() {
        // Only 2 counts as shown; 1 or any unknown code reads as hidden.
        return type == Type.SHOW;
    }

    public boolean isSingleLine() {
        return style == Style.SINGLE_LINE;
    }

    public static abstract class Type {
        public static final int HIDE = 1;   // 否
        public static final int SHOW = 2;   // 是
    }

    public static abstract class Style {
        public static final int SINGLE_LINE = 1;   // 单行
        public static final int MULTI_LINE = 2;    // 多行
    }

    /**
     * The codes are not in declaration order: intro is 1, head is 2 and history is 3.
     */
    public static abstract class MixType {
        public static final int HEAD = 2;   // 头文本
        public static final int INTRO = 1;  // 主简介
        public static final int HISTORY = 3;  // 历史记录
    }

    public static boolean isHead(int mixTypeBfMixContent) {
        return mixTypeBfMixContent == MixType.HEAD;
    }

    public static boolean isHistory(int mixTypeBfMixContent) {
        return mixTypeBfMixContent == MixType.HISTORY;
    }

    public static boolean isIntro(int mixTypeBfMixContent) {
        return mixTypeBfMixContent == MixType.INTRO;
    }
}
