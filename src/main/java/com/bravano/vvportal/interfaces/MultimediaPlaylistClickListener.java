/*
 * Adds to the playlist callbacks: closing the playlist, reporting the first visible position, and
 * opening the viewer for a book's lesson.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;

public interface MultimediaPlaylistClickListener extends PlaylistClickListener{
    void onMultimediaPlaylistCloseClick();
    void onProgressUpdate(int firstVisiblePosition);
    void onPlaylistOpenViewer(Book book, Lesson lesson);
}
