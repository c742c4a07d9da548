package com.bravano.vvportal.epubx.activity.view;

/**
 * Epub 文本选中后的点击事件
 */
public interface ActionSelectListener {
    void onCopyOrShare(String type, String selectStr);

    void onLineOrNote(String type, String selStr,
                      String selBool, String selHead,
                      String selOffset, String noteStr,
                      String noteColor, String noteIdentifier, String chapterNum);

    void onClickNote(String webActionNoteType, String identifier, String text,
                     String selStr, String headStr, String offsetStr,
                     String tailStr, String tailOffsetStr);
}
