/*
 * Holds one course template row as public fields and classifies it in two independent ways: by the
 * numeric templateType code and by comparing templateId against the fixed system template ids. The
 * static overloads repeat two of the type checks for a raw code, so callers can test a type
 * without building an object.
 */
package com.bravano.vvportal.course;

import java.io.Serializable;

public class CourseTemplate implements Serializable {

    public int courseId;
    public int templateId;
    public String templateName;
    public int templateOrder;
    /**
     * The nested Display class names 0 as DISABLE and 1 as ENABLE for this kind of flag.
     */
    public int templateDisplay;
    // 1 = system, 2 = rich, 3 = private rich, 4 = private exam
    public int templateType;
    public String templateContent;

    public CourseTemplate(int courseId, int templateId, String templateName, int templateOrder, int templateDisplay, int templateType, String templateContent) {
        this.courseId = courseId;
        this.templateId = templateId;
        this.templateName = templateName;
        this.templateOrder = templateOrder;
        this.templateDisplay = templateDisplay;
        this.templateType = templateType;

        this.templateContent = templateContent;
    }

    public boolean isRichType() {
        return templateType == 2;
    }

    public boolean isSysType() {
        return templateType == 1;
    }

    public boolean isPrivateRichType() {
        return templateType == 3;
    }

    /**
     * Same test as the instance method but for a raw code, so both must change together if the
     * codes change.
     */
    public static boolean isPrivateRichType(int templateType) {
        return templateType == 3;
    }

    public boolean isPrivateExamType() {
        return templateType == 4;
    }

    public static boolean isPrivateExamType(int templateType) {
        return templateType == 4;
    }

    /**
     * Checks the id, not templateType, so a template of any type whose id is 3 counts as the exam.
     */
    public boolean isExam() {
        return templateId == SystemTemplatesId.EXAM;
    }

    public boolean isTest() {
        return templateId == SystemTemplatesId.TEST;
    }

    public boolean isMenu() {
        return templateId == SystemTemplatesId.MENU;
    }

    /**
     * Holder of int constants only; being abstract, it is never instantiated.
     */
    public abstract static class Display {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    /**
     * Fixed ids that isMenu, isTest and isExam compare templateId against.
     */
    public abstract static class SystemTemplatesId {
        public static final int MENU = 1;
        public static final int TEST = 2;
        public static final int EXAM = 3;
    }
}
