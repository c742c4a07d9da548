/*
 * Carries a list of chapter notes to sync. The constructor stores the caller's list reference, and
 * the getter returns that same list.
 */
package com.bravano.vvportal.epubx.event;

import com.bravano.vvportal.epubx.activity.entity.EPubXChapterNote;

import java.util.List;

/**
 * 同步书籍笔记
 *
 */
public class SyncBookNoteEvent {

    /**
     * Package-private, unlike the fields of the other events, so classes in this package can read
     * it directly.
     */
    List<EPubXChapterNote> mSyncEpubNoteArray;

    public SyncBookNoteEvent(List<EPubXChapterNote> syncEpubNote) {
        mSyncEpubNoteArray = syncEpubNote;
    }

    public List<EPubXChapterNote> getSyncEpubNote() {
        return mSyncEpubNoteArray;
    }

}
