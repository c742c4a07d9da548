/*
 * Holds a course's display and favourite flags and its card background colour. The colour string
 * is parsed once at construction, so readers get colorBg as an int, and each show method treats
 * only the value 1 as on.
 */
package com.bravano.vvportal.database.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

public class CourseExpand implements Serializable {

    public int courseId;

    public int cardDisplay;
    public String cardBgColor;
    /**
     * Parsed form of cardBgColor. It stays -1 when the string is null or empty or fails to parse,
     * and -1 is also the int for opaque white (0xFFFFFFFF).
     */
    public int colorBg;

    public int cardFavStatus;   //作业卡收藏
    public int examFavStatus;   //考试收藏
    public int errFavStatus;    //错题收藏

    public CourseExpand(int courseId, int cardDisplay, String cardBgColor, int cardFavStatus,
                        int examFavStatus,int errFavStatus) {
        this.cardFavStatus = cardFavStatus;
        this.errFavStatus = errFavStatus;
        this.examFavStatus = examFavStatus;
        this.courseId = courseId;
        this.cardDisplay = cardDisplay;
        this.cardBgColor = cardBgColor;
        this.colorBg = -1;
        // Color.parseColor throws IllegalArgumentException for strings it cannot read; the catch
        // keeps colorBg at -1 instead of failing the constructor.
        try {
            if (!TextUtils.isEmpty(this.cardBgColor)) {
                this.colorBg = Color.parseColor(this.cardBgColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否启用隐藏功能
     * @return 是否启用隐藏功能
     */
    public boolean isEnableHideFun() {
        return cardDisplay == 1;
    }

    /**
     * 是否显示题库收藏按钮
     */
    public boolean showDetailFav() {
        // True when any one of the three flags equals 1; for example card 0, exam 1 and error 0
        // give true.
        return showCardFav() || showExamFav() || showErrFav();
    }

    /**
     * 是否显示作业卡片收藏
     */
    public boolean showCardFav() {
        return cardFavStatus == 1;
    }

    /**
     * 是否显示试卷收藏按钮
     */
    public boolean showExamFav() {
        return examFavStatus == 1;
    }

    /**
     * 是否显示错题收藏按钮
     */
    public boolean showErrFav() {
        return errFavStatus == 1;
    }
}
