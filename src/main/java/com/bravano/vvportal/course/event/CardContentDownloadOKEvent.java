/*
 * Event that carries a downloaded zip file for one content item, identified by library and item
 * ids, together with the CourseCardGroup it belongs to.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.course.datasource.local.CourseCardGroup;

import java.io.File;

public class CardContentDownloadOKEvent {

    public final int libraryId;
    public final int itemId;
    public final File zipFile;
    public final CourseCardGroup courseCardGroup;

    public CardContentDownloadOKEvent(int libraryId, int itemId, File zipFile, CourseCardGroup courseCardGroup) {
        this.libraryId = libraryId;
        this.itemId = itemId;
        this.zipFile = zipFile;
        this.courseCardGroup = courseCardGroup;
    }
}
