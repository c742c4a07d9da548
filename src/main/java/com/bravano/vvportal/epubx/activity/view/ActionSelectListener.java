/*
 * Callbacks for actions on selected EPUB text: copy or share, underline or note, and tapping an
 * existing note.
 */
package com.bravano.vvportal.epubx.activity.view;

/**
 * Epub 文本选中后的点击事件
 */
public interface ActionSelectListener {
    void onCopyOrShare(String text, String action);

    /**
     * Chapter number, positions and mode all arrive as strings, so implementations must parse them
     * themselves.
     */
    void onLineOrNote(String chapterNum, String noteText,
                      String altTag, String startAltTag,
                      String endAltTag, String startPos,
                      String endPos, String actionMode, String noteColor);

    void onClickNote(String altTag, String text, String noteOrLinkStartTop,
                     String noteOrLinkStartLeft, String clickNoteTop, String clickNoteLeft,
                     String menuWidth, String menuHeight);
}
