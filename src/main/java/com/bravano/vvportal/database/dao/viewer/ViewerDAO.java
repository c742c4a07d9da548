/*
 * Stores and reads the viewer's local data for books, EPUB titles and courses: settings, links,
 * menus, page music, media lists, bookmarks, reading records, layout caches and the file_info
 * download queue. The caller supplies the database handle on each call; getIdList takes any
 * DBMProxy. The download queue is derived rather than copied. insertDownloadQuest and
 * insertCourseDownloadQuest first clear a title's file_info rows, then rebuild them from
 * book_info, book_link, book_page_bgm and media_list, so those tables must be current before the
 * queue is built. getPdfFileInfo, getEPubXFileInfo and getLessonFileInfo pick queue rows by type,
 * order number and status, and the change* methods write status back. For reading,
 * getMediaPathAndIdByBookId builds a media map that getBookPageLinkData uses to turn link rows
 * into MediaBaseEntity objects, and getCourseInfoById assembles a Course from lessons, read
 * records and menus.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.DBMProxy;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.database.model.CourseExpand;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.epubx.activity.entity.EpubBookmarkData;
import com.bravano.vvportal.epubx.activity.entity.EpubPageData;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.MultimediaWorker;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playlist.MenuNode;
import com.bravano.vvportal.multimedia.playlist.MenuNodeHelper;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.entity.BookMenu;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.BookLink;
import com.bravano.vvportal.viewer.pdf.entity.download.BookMedia;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.PageBGM;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.LinkDataManager;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily created singleton whose only field is the instance itself. Each method receives the
 * database handle as a parameter, so the object holds no connection of its own.
 */
public class ViewerDAO {

    /* SINGLETON */
    private static volatile ViewerDAO instance;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ViewerDAO() {
    }

    public static ViewerDAO getInstance() {
        // The first check avoids the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ViewerDAO.class) {
                if (instance == null)
                    instance = new ViewerDAO();
            }
        }
        return instance;
    }
    /* END SINGLETON */

    //===========
    //desc:    表的更新和删除
    //===========

    //更新book_info表的数据
    public void updateBookInfo(ViewerDBMP dbmp, BookInfo bookInfo) {
        // A null BookInfo is ignored. Only the columns from getUpdateBookInfoCV are overwritten.
        // Page count, size, dimensions, most URLs, update time and status, BGM play state and
        // read_auth_ts keep their stored values. resetBookInfo, by contrast, replaces the whole
        // row.
        if (bookInfo != null) {
            String selection = "book_id =?";
            String[] selectionArgs = new String[]{String.valueOf(bookInfo.bookId)};

            ContentValues cv = getUpdateBookInfoCV(bookInfo);

            dbmp.update("book_info", cv, selection, selectionArgs);
        }
    }

    //更新书更新时间
    public void updateBookUpdateTime(ViewerDBMP dbmp, int bookId, long updateTime) {
        // Writes only book_update_time for the matching book_id. getBookUpdateTime reads it back,
        // and clearBookListUpdateTime resets it to 0 for many books at once.
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        ContentValues cv = new ContentValues();
        cv.put("book_update_time", updateTime);
        dbmp.update("book_info", cv, selection, selectionArgs);
    }

    //清空列表的书更新时间
    public void clearBookListUpdateTime(ViewerDBMP dbmp, ArrayList<Integer> idList) {

        // The ids are written into the WHERE text by getWhereClauseWithSyntaxOR, so no selection
        // arguments are passed. For example, ids [4, 9] give "(book_id = 4 OR book_id = 9)", and
        // both rows get book_update_time 0.
        String selection = getWhereClauseWithSyntaxOR(idList, "book_id");

        ContentValues cv = new ContentValues();
        cv.put("book_update_time", 0);

        dbmp.update("book_info", cv, selection, null);
    }

    //更新更新状态
    public void updateBookUpdateStatus(ViewerDBMP dbmp, int bookId, int status) {
        // setBookUpdateFlagNeedUpdate calls this with status 1. getBookUpdateStatus reads the
        // value back and returns 0 when the book has no row.
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};

        ContentValues cv = new ContentValues();
        cv.put("book_update_status", status);

        dbmp.update("book_info", cv, selection, selectionArgs);
    }

    //更新列表的更新状态
    public void updateBookUpdateStatusByIdList(ViewerDBMP dbmp, ArrayList<Integer> idList, int status) {

        // Builds the condition the same way as clearBookListUpdateTime.
        // setBookUpdateFlagNeedUpdateByList passes status 1 here.
        String selection = getWhereClauseWithSyntaxOR(idList, "book_id");

        ContentValues cv = new ContentValues();
        cv.put("book_update_status", status);

        dbmp.update("book_info", cv, selection, null);
    }

    /**
     * Builds an OR condition on one column from integer ids and writes the values straight into
     * the SQL text; since they are ints rendered as digits, no quoting is needed. One id gives a
     * bare equality and two or more give a parenthesised chain. An empty list takes the else
     * branch, the loop runs zero times, and an empty string is returned.
     */
    private String getWhereClauseWithSyntaxOR(ArrayList<Integer> idList, String key) {
        StringBuilder sb = new StringBuilder();

        int size = idList.size();

        if (size == 1) {
            String id = String.valueOf(idList.get(0));

            //(RESOURCE_ID = 3)
            sb.append(key).append(" = ").append(id);
        } else {
            for (int i = 0; i < size; i++) {
                String id = String.valueOf(idList.get(i));
                // Example with [2, 3, 4]: i=0 writes "(book_id = 2", i=1 appends " OR book_id =
                // 3", and i=2 appends " OR book_id = 4)". With exactly two ids the second one is
                // also the last, so the closing parenthesis is still added.
                if (i == 0) {
                    //(RESOURCE_ID = 2 OR RESOURCE_ID = 3
                    sb.append("(").append(key).append(" = ").append(id);
                } else if (i == size - 1) {
                    //(RESOURCE_ID = 2 OR RESOURCE_ID = 3 OR RESOURCE_ID = 4)
                    sb.append(" OR ").append(key).append(" = ").append(id).append(")");
                } else {
                    //(RESOURCE_ID = 2 OR RESOURCE_ID = 3 OR
                    sb.append(" OR ").append(key).append(" = ").append(id);
                }
            }
        }

        return sb.toString();
    }

    //更新书的Ts时间
    public void updateBookTsTime(ViewerDBMP dbmp, int bookId, long tsTime) {
        // Stores the value in read_auth_ts. getPdfPageEncryptInfo returns it alongside a page's
        // parser state, and getBookInfoById loads it as the book's ts time.
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        ContentValues cv = new ContentValues();
        cv.put("read_auth_ts", tsTime);
        dbmp.update("book_info", cv, selection, selectionArgs);
    }

    //===========
    //desc:    表的替换和删除
    //===========

    //get CV of book_info
    private ContentValues getUpdateBookInfoCV(BookInfo bookInfo) {
        // Partial column set used by updateBookInfo. It covers display, background music,
        // orientation and layout settings, plus the first-page PDF, auth and PDF-download fields.
        // The keys are book_info column names, so they must match the schema exactly.
        ContentValues cv = new ContentValues();
        cv.put("book_free_page", bookInfo.bookFreePage);
        cv.put("book_bgm", bookInfo.bookBGM);
        cv.put("book_bgm_start", bookInfo.bookBgmStart);
        cv.put("book_bgm_end", bookInfo.bookBgmEnd);
        cv.put("book_bgm_loop", bookInfo.bookBgmLoop);
        cv.put("book_page_bgm_loop", bookInfo.pageBgmLoop);
        cv.put("book_display", bookInfo.bookDisplay);
        cv.put("book_menu_visible", bookInfo.bookMenuVisible);
        cv.put("book_orientation", bookInfo.bookOrientation);
        cv.put("book_type_setting", bookInfo.bookTypeSetting);
        cv.put("book_page_show_type", bookInfo.bookPageShowType);
        cv.put("ppt_page_show_type", bookInfo.pptPageShowType);

        cv.put("book_first_pdf_url", bookInfo.bookFirstPdfUrl);
        cv.put("book_big_auth_url", bookInfo.bookBigAuthUrl);
        cv.put("question_text_size", bookInfo.questionTextSize);

        cv.put("book_pdf_download_active", bookInfo.pdfDownloadActive);
        cv.put("book_pdf_download_url", bookInfo.pdfDownloadUrl);

        return cv;
    }

    //替换book_info
    public void resetBookInfo(ViewerDBMP dbmp, BookInfo bookInfo) {
        // Delete followed by insert replaces the row with the contents of bookInfo.
        // book_update_time, book_update_status and read_auth_ts are not in getBookInfoCV, so the
        // values the deleted row held for them are not carried over.
        if (bookInfo != null) {
            String selection = "book_id =?";
            String[] selectionArgs = new String[]{String.valueOf(bookInfo.bookId)};
            dbmp.delete("book_info", selection, selectionArgs);

            ContentValues cv = getBookInfoCV(bookInfo);
            dbmp.insert("book_info", "book_id", cv);
        }
    }

    //get CV of book_info
    private ContentValues getBookInfoCV(BookInfo bookInfo) {
        // Full column set for resetBookInfo, including book_id. getBookInfoById reads these
        // columns back, plus the three this set leaves out.
        ContentValues cv = new ContentValues();
        cv.put("book_id", bookInfo.bookId);
        cv.put("book_page", bookInfo.bookPage);
        cv.put("book_free_page", bookInfo.bookFreePage);
        cv.put("book_size", bookInfo.bookSize);
        cv.put("book_width", bookInfo.bookWidth);
        cv.put("book_height", bookInfo.bookHeight);
        cv.put("book_bgm", bookInfo.bookBGM);
        cv.put("book_bgm_start", bookInfo.bookBgmStart);
        cv.put("book_bgm_end", bookInfo.bookBgmEnd);
        cv.put("book_bgm_loop", bookInfo.bookBgmLoop);
        cv.put("book_page_bgm_loop", bookInfo.pageBgmLoop);
        cv.put("book_display", bookInfo.bookDisplay);
        cv.put("book_menu_visible", bookInfo.bookMenuVisible);
        cv.put("book_file_url", bookInfo.bookFileUrl);
        cv.put("book_font_url", bookInfo.bookFontUrl);
        cv.put("book_type", bookInfo.bookType);

        cv.put("book_big_zip_url", bookInfo.bookBigZipUrl);
        cv.put("book_big_pdf_url", bookInfo.bookBigPdfUrl);
        cv.put("book_first_pdf_url", bookInfo.bookFirstPdfUrl);
        cv.put("book_big_pdf_map_url", bookInfo.bookBigPdfMapUrl);
        cv.put("book_big_auth_url", bookInfo.bookBigAuthUrl);
        cv.put("book_big_auth_map_url", bookInfo.bookBigAuthMapUrl);
        cv.put("book_orientation", bookInfo.bookOrientation);
        cv.put("book_type_setting", bookInfo.bookTypeSetting);
        cv.put("book_page_show_type", bookInfo.bookPageShowType);
        cv.put("ppt_page_show_type", bookInfo.pptPageShowType);

        cv.put("bgm_play_state", bookInfo.bgmPlayStatus);

        cv.put("question_text_size", bookInfo.questionTextSize);

        cv.put("book_pdf_download_active", bookInfo.pdfDownloadActive);
        cv.put("book_pdf_download_url", bookInfo.pdfDownloadUrl);

        return cv;
    }

    //删除book_link_setting
    public void deleteLinkSettingById(ViewerDBMP dbmp, int bookId) {
        // Clears the book's link settings before insertLinkSetting writes new ones. getLinkSetting
        // keys rows by link type and keeps the last row it reads for each type.
        String selection = "link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        dbmp.delete("book_link_setting", selection, selectionArgs);
    }

    //插入link settings
    public void insertLinkSetting(ViewerDBMP dbmp, ArrayList linkSettings) {
        // The raw list must hold LinkSetting objects; each element is cast, so any other type
        // throws ClassCastException. A null or empty list inserts nothing.
        if (linkSettings != null && !linkSettings.isEmpty()) {

            // One ContentValues is reused for every row and cleared before each, so no column from
            // the previous setting is carried into the next insert.
            ContentValues cv = new ContentValues();

            int size = linkSettings.size();

            for (int i = 0; i < size; i++) {
                LinkSetting linkSetting = (LinkSetting) linkSettings.get(i);
                cv.clear();
                cv.put("link_book_id", linkSetting.getLinkBookId());
                cv.put("link_type", linkSetting.getLinkType());
                cv.put("link_display", linkSetting.getLinkDisplay());
                cv.put("link_border_color", linkSetting.getLinkBorderColor());
                cv.put("link_fill_color", linkSetting.getLinkFillColor());
                cv.put("link_border_opacity", linkSetting.getLinkBorderOpacity());
                cv.put("link_fill_opacity", linkSetting.getLinkFillOpacity());
                cv.put("link_blink", linkSetting.getLinkBlink());

                dbmp.insert("book_link_setting", "link_book_id", cv);
            }
        }
    }

    //删除book_menu
    public void deleteBookMenuById(ViewerDBMP dbmp, int bookId) {
        // Pairs with insertBookMenu. getBookMenu reads the book's rows back sorted by menu_order.
        String selection = "menu_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        dbmp.delete("book_menu", selection, selectionArgs);
    }

    //插入book menus
    public void insertBookMenu(ViewerDBMP dbmp, ArrayList bookMenus) {
        // Elements must be BookMenu. menu_order is stored exactly as given and is the sort key in
        // getBookMenu, so the caller's order numbers decide the menu order.
        if (bookMenus != null && !bookMenus.isEmpty()) {

            ContentValues cv = new ContentValues();

            int size = bookMenus.size();

            for (int i = 0; i < size; i++) {
                BookMenu bookMenu = (BookMenu) bookMenus.get(i);
                cv.clear();
                cv.put("menu_book_id", bookMenu.menuBookId);
                cv.put("menu_level", bookMenu.menuLevel);
                cv.put("menu_page", bookMenu.menuPage);
                cv.put("menu_order", bookMenu.menuOrder);
                cv.put("menu_value", bookMenu.menuValue);

                dbmp.insert("book_menu", "menu_book_id", cv);
            }
        }
    }

    //删除book_page_bgm
    public void deletePageBGMById(ViewerDBMP dbmp, int bookId) {
        // The rows written by insertPageBGM feed two places: getPageBgmByPageNo, and the download
        // queue via getAudioMediaIdListByPageBgm.
        String selection = "bgm_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        dbmp.delete("book_page_bgm", selection, selectionArgs);
    }

    //插入page bgms
    public void insertPageBGM(ViewerDBMP dbmp, ArrayList pageBGMS) {
        // Elements must be PageBGM. getAudioMediaIdListByPageBgm later reads bgm_media_id as a
        // string and parses it to an int; a value that does not parse is skipped there.
        if (pageBGMS != null && !pageBGMS.isEmpty()) {
            ContentValues cv = new ContentValues();
            int size = pageBGMS.size();

            for (int i = 0; i < size; i++) {
                PageBGM pageBGM = (PageBGM) pageBGMS.get(i);
                cv.clear();
                cv.put("bgm_id", pageBGM.getBgmId());
                cv.put("bgm_book_id", pageBGM.getBgmBookId());
                cv.put("bgm_book_page", pageBGM.getBgmBookPage());
                cv.put("bgm_media_id", pageBGM.getBgmMediaId());
                cv.put("bgm_start", pageBGM.getBgmStart());
                cv.put("bgm_end", pageBGM.getBgmEnd());

                dbmp.insert("book_page_bgm", "bgm_book_id", cv);
            }
        }
    }

    //删除book_link
    public void deleteBookLinkByBookId(ViewerDBMP dbmp, int bookId) {
        // book_link is the source for page link rendering in getBookPageLinkData. It also supplies
        // the text/image and audio/video entries of the download queue, so it must be rewritten
        // before insertDownloadQuest runs.
        String selection = "link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        dbmp.delete("book_link", selection, selectionArgs);
    }

    //插入bookLinks
    public void insertBookLinkByList(ViewerDBMP dbmp, ArrayList<BookLink> bookLinks) {
        // Position values are stored as given, and createMediaBaseEntity divides them by 1E06 when
        // reading; a stored 250000 becomes 0.25. link_audio_order is one of the sort keys in
        // getBookPageLinkData.
        if (bookLinks != null && !bookLinks.isEmpty()) {
            ContentValues cv = new ContentValues();
            int size = bookLinks.size();

            for (int i = 0; i < size; i++) {
                BookLink bookLink = bookLinks.get(i);
                cv.clear();

                cv.put("link_id", bookLink.getLinkId());
                cv.put("link_book_id", bookLink.getLinkBookId());
                cv.put("link_page", bookLink.getLinkPage());
                cv.put("link_pos_x", bookLink.getLinkPositionX());
                cv.put("link_pos_y", bookLink.getLinkPositionY());
                cv.put("link_pos_w", bookLink.getLinkPositionW());
                cv.put("link_pos_h", bookLink.getLinkPositionH());
                cv.put("link_image_show_icon", bookLink.getLinkImageShowIcon());
                cv.put("link_show_type", bookLink.getLinkShowType());
                cv.put("link_show_value", bookLink.getLinkShowValue());
                cv.put("link_event_type", bookLink.getLinkEventType());
                cv.put("link_event_value", bookLink.getLinkEventValue());
                cv.put("link_show_font_color", bookLink.getLinkShowFontColor());
                cv.put("link_show_font_size", bookLink.getLinkShowFontSize());
                cv.put("link_event_font_color", bookLink.getLinkEventFontColor());
                cv.put("link_event_font_size", bookLink.getLinkEventFontSize());
                cv.put("link_audio_order", bookLink.getLinkAudioOrder());

                dbmp.insert("book_link", "link_book_id", cv);
            }
        }
    }

    //删除media_list
    public void deleteMediaListById(ViewerDBMP dbmp, int bookId) {
        // media_list is looked up by media_id and media_book_id, both when building download
        // entries and when resolving local media paths.
        String selection = "media_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        dbmp.delete("media_list", selection, selectionArgs);
    }

    //插入media list
    public void insertMediaList(ViewerDBMP dbmp, ArrayList mediaList) {
        // Elements must be BookMedia. media_type decides how insertFileInfoImgTextType and
        // insertFileInfoAudioVideoType queue each file. media_file_state is the value the
        // changeMediaVideoStatus* methods later change.
        if (mediaList != null && !mediaList.isEmpty()) {
            ContentValues cv = new ContentValues();
            int size = mediaList.size();

            for (int i = 0; i < size; i++) {
                BookMedia bookMedia = (BookMedia) mediaList.get(i);
                cv.clear();

                cv.put("media_id", bookMedia.getMediaId());
                cv.put("media_book_id", bookMedia.getMediaBookId());
                cv.put("media_type", bookMedia.getMediaType());
                cv.put("media_file_size", bookMedia.getMediaFileSize());
                cv.put("media_url", bookMedia.getMediaUrl());
                cv.put("media_subtitle_url", bookMedia.getMediaSubtitleUrl());
                cv.put("media_file_state", bookMedia.getMediaFileStatus());

                dbmp.insert("media_list", "media_id", cv);
            }
        }
    }

    /*===========
     * desc:    表的替换和删除—file_info
     * ===========*/

    //删除文件信息
    private void deleteFileInfoById(ViewerDBMP dbmp, int bookId) {
        // Only the two queue builders call this, so each rebuild of a title's queue starts with no
        // file_info rows for that id. Book ids and course ids both go into file_book_id.
        String selection = "file_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        dbmp.delete("file_info", selection, selectionArgs);
    }

    //插入下载任务
    public void insertDownloadQuest(ViewerDBMP dbmp, DownloadInfo downloadInfo, BookInfo bookInfo) {
        //删除文件信息
        deleteFileInfoById(dbmp, downloadInfo.bookId);

        // EPUB titles get three whole-file rows (types 101 to 103); every other title gets the PDF
        // set plus per-page parse tasks. Media rows are added in both cases and are derived from
        // this book's book_link, book_page_bgm and media_list rows. downloadInfo.bookId is the
        // key, while bookInfo supplies the URLs and page count.
        if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
            //插入epubX文件信息
            insertFileInfoEPubX(dbmp, downloadInfo, bookInfo);
        } else {
            //插入pdf文件信息
            insertFileInfoPdf(dbmp, downloadInfo, bookInfo);
        }

        //插入媒体文件信息
        insertFileInfoMedia(dbmp, downloadInfo.bookId, bookInfo);
    }

    //插入pdf/ppt文件下载信息
    private void insertFileInfoPdf(ViewerDBMP dbmp, DownloadInfo downloadInfo, BookInfo bookInfo) {

        // getPdfFileInfo sorts by file_order_no, and the numbers are chosen to give this order:
        // first-page PDF -8, auth file -7, big zip -6, font -5, then page-1 media at -4, -3 and -2
        // from insertFileInfoImgTextType, then the big PDF at -1. After those come page media by
        // page number, audio/video at bookPage+1 and bookPage+2, and parse tasks at bookPage+3.
        // Whole-book rows use page 0.
        int bookId = downloadInfo.bookId;
        ContentValues cv = new ContentValues();

        //插入第一页pdf文件信息
        String file = bookInfo.bookFirstPdfUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, -1, 0, 0, 0L, file, 0, -8, "", 0);

        //插入不定长授权文件信息
        file = bookInfo.bookBigAuthUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 11, 0, 0, 0L, file, 0, -7, "", 0);

        //插入大zip文件信息
        file = bookInfo.bookBigZipUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 15, 0, 0, 0L, file, 0, -6, "", 0);

        //插入字体文件信息
        file = bookInfo.bookFontUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 1, 0, 0, 0L, file, 0, -5, "", 0);

        //插入pdf文件信息
        file = bookInfo.bookBigPdfUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 12, 0, 0, 0L, file, 0, -1, "", 0);

        //插入解析任务
        insertParseTask(dbmp, bookId, bookInfo, cv);
    }

    //插入pdf解析任务
    private void insertParseTask(ViewerDBMP dbmp, int bookId, BookInfo bookInfo, ContentValues cv) {

        // Adds one type-13 row per page, pages 1 through bookPage, each pointing at the big PDF
        // URL. checkAnalysisFinish reports the book as parsed once none of these rows is still at
        // status 0. Example: bookPage 10 gives ten rows for pages 1 to 10, all with order number
        // 13. A page count of 0 or less inserts nothing.
        int fileType = 13;

        String url = bookInfo.bookBigPdfUrl;

        for (int i = 1; i <= bookInfo.bookPage; i++) {
            int pageNo = i;
            int fileSize = 0;
            int mediaId = 0;
            String mediaUrl = "";
            int downloadStatus = 0;
            int orderNo = bookInfo.bookPage + 3;//解析任务需要在最后
            int eVideoServiceId = 0;

            insertFileInfoByCVWithDb(dbmp, cv, bookId, fileType, pageNo, mediaId, fileSize, url, downloadStatus, orderNo, mediaUrl, eVideoServiceId);
        }
    }

    //插入epubX文件信息
    private void insertFileInfoEPubX(ViewerDBMP dbmp, DownloadInfo downloadInfo, BookInfo bookInfo) {

        // The order numbers equal the file types (101, 102 and 103). When reading a preview,
        // getEPubXFileInfo drops 101; otherwise it drops 102. Row 103 is returned in both cases.
        int bookId = downloadInfo.bookId;
        ContentValues cv = new ContentValues();

        //插入pdf压缩文件信息
        String file = bookInfo.bookBigPdfUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 101, 0, 0, 0L, file, 0, 101, "", 0);

        //插入第一页pdf文件信息
        file = bookInfo.bookFirstPdfUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 102, 0, 0, 0L, file, 0, 102, "", 0);

        //插入不定长授权文件信息
        file = bookInfo.bookBigAuthUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 103, 0, 0, 0L, file, 0, 103, "", 0);
    }

    //插入文件信息
    public void insertFileInfoByCVWithDb(ViewerDBMP dbmp, ContentValues cv, int bookId, int fileType, int pageNo, int mediaId, long fileSize, String url, int downLoadStatus, int orderNo, String eVideoId, int eVideoServiceId) {
        // Clears the caller's ContentValues first so one object can be reused across a whole
        // batch, then sets every column explicitly. Every call inside this class passes an empty
        // string and 0 for the two e_video columns.
        cv.clear();

        cv.put("file_book_id", bookId);
        cv.put("file_type", fileType);
        cv.put("file_page_no", pageNo);
        cv.put("file_order_no", orderNo);
        cv.put("file_media_id", mediaId);
        cv.put("file_size", fileSize);
        cv.put("file_url", url);
        cv.put("file_download_status", downLoadStatus);
        cv.put("e_video_id", eVideoId);
        cv.put("e_video_service_id", eVideoServiceId);

        dbmp.insert("file_info", "file_book_id", cv);
    }

    //插入媒体文件信息
    private void insertFileInfoMedia(ViewerDBMP dbmp, int bookId, BookInfo bookInfo) {

        //插入图文
        ArrayList<BookLink> bookLinks = getTextImgMediaIdList(dbmp, bookId);
        // Text/image rows are queued before audio/video rows. Each collected link becomes its own
        // row, so a media item linked twice is queued twice.
        insertFileInfoImgTextType(dbmp, bookId, bookLinks);

        //插入音视频
        int bookBGM = bookInfo.bookBGM;
        // The map built here holds each media id and the lowest page that uses it.
        // insertFileInfoAudioVideoType queues only ids found in the map. When bookBGM is positive
        // it is added with page 0, so it is queued even if no page link names it.
        SparseArray<Integer> courseResourceHashMap = getAudioVideoMediaIdList(dbmp, bookId, bookBGM);

        // media_type 1 rows become file type 7 with order bookPage+1, and media_type 2 rows become
        // file type 8 with order bookPage+2. For a 40-page book that is orders 41 and 42: after
        // all page media and before the parse tasks at 43.
        insertFileInfoAudioVideoType(dbmp, bookId, courseResourceHashMap, bookInfo.bookPage + 1, 1, 7);
        insertFileInfoAudioVideoType(dbmp, bookId, courseResourceHashMap, bookInfo.bookPage + 2, 2, 8);
    }

    //取图文资源
    private ArrayList<BookLink> getTextImgMediaIdList(ViewerDBMP dbmp, int bookId) {
        // Collects (page, media id string) pairs from two link queries. The same media id can
        // appear several times, on the same page or on different pages.
        ArrayList<BookLink> textImgMediaIdList = new ArrayList<>();

        getTextImgMediaIdListByShowValue(dbmp, bookId, textImgMediaIdList);

        getTextImgMediaIdListByEventValue(dbmp, bookId, textImgMediaIdList);
        return textImgMediaIdList;
    }

    //插入图文链接资源1
    private void getTextImgMediaIdListByShowValue(ViewerDBMP dbmp, int bookId, ArrayList<BookLink> textImgMediaIdList) {
        // Links whose show type is 3, 4 or 5 and whose link_image_show_icon is 0 contribute their
        // show value as the media id. Empty values are skipped.
        String selection = "(link_show_type =? OR link_show_type =? OR link_show_type =?) AND link_image_show_icon =? AND link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(4),
                String.valueOf(5),
                String.valueOf(3),
                String.valueOf(0),
                String.valueOf(bookId)};
        String[] columns = new String[]{"link_page",
                "link_show_value"};
        Cursor c = dbmp.query("book_link", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int linkPage = c.getInt(c.getColumnIndex("link_page"));
                String showValue = c.getString(c.getColumnIndex("link_show_value"));
                if (!TextUtils.isEmpty(showValue)) {
                    textImgMediaIdList.add(new BookLink(linkPage, showValue));
                }
            }
        }
        dbmp.closeCursor(c);
    }

    //插入图文链接资源2
    private void getTextImgMediaIdListByEventValue(ViewerDBMP dbmp, int bookId, ArrayList<BookLink> textImgMediaIdList) {

        // Links with event type 5 or 6 contribute their event value. It goes through the same
        // two-argument BookLink constructor, and insertFileInfoImgTextType reads both kinds back
        // through getLinkShowValue.
        String selection = "(link_event_type =? OR link_event_type =?) AND link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(5),
                String.valueOf(6),
                String.valueOf(bookId)};
        String[] columns = new String[]{"link_page",
                "link_event_value"};

        Cursor c = dbmp.query("book_link", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int linkPage = c.getInt(c.getColumnIndex("link_page"));
                String eventValue = c.getString(c.getColumnIndex("link_event_value"));

                if (!TextUtils.isEmpty(eventValue)) {
                    textImgMediaIdList.add(new BookLink(linkPage, eventValue));
                }
            }
        }

        dbmp.closeCursor(c);

    }

    //get audio/video media Id list
    private SparseArray<Integer> getAudioVideoMediaIdList(ViewerDBMP dbmp, int bookId, int pageBgmId) {
        // Fills a map of media id to page in three passes. Show-type-3 links and event-type 2, 3
        // and 4 links keep the smallest page through putMinPageNoToList. Page BGM rows then write
        // with a plain put. Example: a media id linked on pages 9 and 4 ends at 4.
        SparseArray<Integer> mediaIdPageMap = new SparseArray<>();
        getVideoMediaIdListByShowValue(dbmp, bookId, mediaIdPageMap);
        getAudioVideoMediaIdListByEventValue(dbmp, bookId, mediaIdPageMap);
        getAudioMediaIdListByPageBgm(dbmp, bookId, mediaIdPageMap);
        if (pageBgmId > 0) {
            mediaIdPageMap.put(pageBgmId, 0);
        }
        return mediaIdPageMap;
    }

    //get media IDs with show value
    private void getVideoMediaIdListByShowValue(ViewerDBMP dbmp, int bookId, SparseArray<Integer> mediaIdPageMap) {
        // Show values that are not numbers are printed and then recorded under media id 0, because
        // mediaId keeps its initial value when parsing fails.
        String selection = "link_show_type =? AND link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(3),
                String.valueOf(bookId)};
        String[] columns = new String[]{"link_page",
                "link_show_value"};
        // Rows arrive in descending page order, so the smallest page comes last.
        // putMinPageNoToList keeps the minimum regardless of arrival order.
        String orderBy = "link_page DESC ";
        Cursor c = dbmp.query("book_link", columns, selection, selectionArgs, null, null, orderBy);
        if (c != null) {
            while (c.moveToNext()) {
                int linkPage = c.getInt(c.getColumnIndex("link_page"));
                String showValue = c.getString(c.getColumnIndex("link_show_value"));
                if (!TextUtils.isEmpty(showValue)) {
                    int mediaId = 0;
                    try {
                        mediaId = Integer.parseInt(showValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    putMinPageNoToList(mediaIdPageMap, mediaId, linkPage);
                }
            }
        }
        dbmp.closeCursor(c);
    }

    //get media IDs with event value
    private void getAudioVideoMediaIdListByEventValue(ViewerDBMP dbmp, int bookId, SparseArray<Integer> mediaIdPageMap) {
        String selection = "(link_event_type =? OR link_event_type =? OR link_event_type =?) AND link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(2),
                String.valueOf(3),
                String.valueOf(4),
                String.valueOf(bookId)};
        String[] columns = new String[]{"link_page",
                "link_event_value",
                "link_event_type"};
        String orderBy = "link_page DESC ";
        Cursor c = dbmp.query("book_link", columns, selection, selectionArgs, null, null, orderBy);

        if (c != null) {
            while (c.moveToNext()) {
                int linkPage = c.getInt(c.getColumnIndex("link_page"));
                String eventValue = c.getString(c.getColumnIndex("link_event_value"));

                if (!TextUtils.isEmpty(eventValue)) {
                    // A value containing "_" is a list of segments joined by the "&nichousha&"
                    // literal, each of the form mediaId_start_end. Only segments with exactly
                    // three parts are counted. Example: "12_0_30" and "15_5_9" joined on page 7
                    // record 12→7 and 15→7. A value without "_" is parsed as one media id, and a
                    // parse failure skips it.
                    if (eventValue.contains("_")) {
                        String[] events = eventValue.split("&nichousha&");
                        for (String event : events) {
                            String[] values = event.split("_");
                            if (values.length == 3) {
                                String mediaId = values[0];
                                try {
                                    int id = Integer.parseInt(mediaId);
                                    putMinPageNoToList(mediaIdPageMap, id, linkPage);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        try {
                            putMinPageNoToList(mediaIdPageMap, Integer.parseInt(eventValue), linkPage);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        dbmp.closeCursor(c);
    }

    //get min page no to list by media ID
    private void putMinPageNoToList(SparseArray<Integer> mediaIdPageMap, int mediaId, int linkPage) {
        // SparseArray.get returns null for a missing key, which counts as no page recorded yet.
        // Example: pages 9 then 4 for media 5 leave 4, and a later page 6 does not replace it.
        Integer lastNo = mediaIdPageMap.get(mediaId);
        if (lastNo == null || linkPage < lastNo) {
            mediaIdPageMap.put(mediaId, linkPage);
        }
    }

    //get media IDs with page BGMs
    private void getAudioMediaIdListByPageBgm(ViewerDBMP dbmp, int bookId, SparseArray<Integer> mediaIdPageMap) {
        // Each row overwrites its entry with put instead of taking the minimum. Rows come in
        // descending page order, so a media used as page BGM on pages 8 and 3 ends at 3.
        // Non-numeric ids are printed and skipped.
        String selection = "bgm_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        String[] columns = new String[]{"bgm_book_page",
                "bgm_media_id"};
        String orderBy = "bgm_book_page DESC ";
        Cursor c = dbmp.query("book_page_bgm", columns, selection, selectionArgs, null, null, orderBy);
        if (c != null) {
            while (c.moveToNext()) {
                int linkPage = c.getInt(c.getColumnIndex("bgm_book_page"));
                String mediaId = c.getString(c.getColumnIndex("bgm_media_id"));
                try {
                    mediaIdPageMap.put(Integer.parseInt(mediaId), linkPage);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }

        dbmp.closeCursor(c);
    }

    /**
     * For each collected link, looks up the media id in this book's media_list and queues one file
     * row. The media type picks the file type: 3 gives 4, 2 gives 5, and anything else gives 6.
     * Links whose id has no media_list row add nothing.
     */
    private void insertFileInfoImgTextType(ViewerDBMP dbmp, int bookId, ArrayList<BookLink> textImgMediaIdList) {
        String selection = "media_id =? AND media_book_id =?";
        // The "0" in slot 0 is a placeholder that the loop overwrites with each link's media id;
        // only the book id slot stays fixed.
        String[] selectionArgs = new String[]{"0", String.valueOf(bookId)};
        String[] columns = new String[]{"media_type",
                "media_file_size",
                "media_url"};

        for (BookLink bookLink : textImgMediaIdList) {
            String mediaId = bookLink.getLinkShowValue();
            selectionArgs[0] = mediaId;
            Cursor c = dbmp.query("media_list", columns, selection, selectionArgs, null, null, null);
            if (c != null) {
                ContentValues cv = new ContentValues();
                if (c.moveToNext()) {
                    int mediaType = c.getInt(c.getColumnIndex("media_type"));
                    long fileSize = c.getLong(c.getColumnIndex("media_file_size"));
                    String mediaUrl = c.getString(c.getColumnIndex("media_url"));
                    int fileType = 0;

                    if (mediaType == 3) {
                        //PDF
                        fileType = 4;
                    } else if (mediaType == 2) {
                        //VIDEO
                        fileType = 5;
                        // For media type 2, the queued URL is the media URL with everything after
                        // its last dot replaced by "jpg" (for example "v/42.mp4" becomes
                        // "v/42.jpg"), and the size is recorded as 0.
                        mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf(".")) + ".jpg";
                        fileSize = 0L;
                    } else {
                        //IMAGE
                        fileType = 6;
                    }

                    int intMediaId = 0;
                    try {
                        // An empty or non-numeric media id is stored as 0 in file_media_id; the
                        // media_list lookup above still used the raw string.
                        intMediaId = TextUtils.isEmpty(mediaId) ? 0 : Integer.parseInt(mediaId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int linkPage = bookLink.getLinkPage();
                    int orderNo = 0;
                    // Page-1 media get fixed negative order numbers (media type 3 gives -3, 2
                    // gives -2, others -4), so they sort among the whole-book files and ahead of
                    // the big PDF at -1. Media on later pages use their page number as the order,
                    // so page 5 gives order 5.
                    if (linkPage == 1) {
                        if (mediaType == 3) {
                            orderNo = -3;
                        } else if (mediaType == 2) {
                            orderNo = -2;
                        } else {
                            orderNo = -4;
                        }
                    } else {
                        orderNo = linkPage;
                    }
                    insertFileInfoByCVWithDb(dbmp, cv, bookId, fileType, linkPage, intMediaId, fileSize, mediaUrl, 0, orderNo, "", 0);
                }

            }
            dbmp.closeCursor(c);
        }
    }

    //insert file info of audios and videos
    private void insertFileInfoAudioVideoType(ViewerDBMP dbmp, int bookId, SparseArray<Integer> courseResourceHashMap, int sysOrderNo, int sysType, int insertType) {
        // Reads every media_list row of one media type for the book and queues only ids present in
        // the map. The mapped page becomes file_page_no. getPdfFileInfo keeps rows with
        // file_page_no up to its bookPage argument, so the file is returned once that argument
        // reaches the first page that uses it. All queued rows share the order number sysOrderNo.
        String selection = "media_book_id =? AND media_type =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(sysType)};
        String[] columns = new String[]{"media_id",
                "media_file_size",
                "media_url",
                "media_subtitle_url"};
        Cursor c = dbmp.query("media_list", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            ContentValues cv = new ContentValues();
            while (c.moveToNext()) {
                int mediaId = c.getInt(c.getColumnIndex("media_id"));
                long fileSize = c.getLong(c.getColumnIndex("media_file_size"));
                String mediaUrl = c.getString(c.getColumnIndex("media_url"));
                String subtitleUrl = c.getString(c.getColumnIndex("media_subtitle_url"));
                Integer pageNo = courseResourceHashMap.get(mediaId);
                if (pageNo != null) {
                    int linkPage = pageNo;
                    insertFileInfoByCVWithDb(dbmp, cv, bookId, insertType, linkPage, mediaId, fileSize, mediaUrl, 0, sysOrderNo, "", 0);
                    // A type-8 row with a subtitle URL gets a second row of type 23 for the
                    // subtitle. That row is ordered by its page instead of sysOrderNo, and it
                    // copies the media's file size.
                    if (insertType == 8 && !TextUtils.isEmpty(subtitleUrl)) {
                        //插入字幕文件信息
                        insertFileInfoByCVWithDb(dbmp, cv, bookId, 23, linkPage, mediaId, fileSize, subtitleUrl, 0, linkPage, "", 0);
                    }
                }
            }
        }
        dbmp.closeCursor(c);
    }

    //获取int型数据列表
    public static ArrayList<Integer> getIdList(DBMProxy dbm, String tableName, String columnName) {
        // Static and accepts any DBMProxy, so it also works on tables outside the viewer database.
        // It reads every row with no filter and returns the column's values as ints in cursor
        // order.
        ArrayList<Integer> list = new ArrayList<>();
        String[] columns = new String[]{columnName};
        Cursor c = dbm.query(tableName, columns, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                list.add(c.getInt(c.getColumnIndex(columnName)));
            }
        }
        dbm.closeCursor(c);
        return list;
    }

    //删除微课菜单
    public void deleteCourseMenuByCourseId(ViewerDBMP dbmp, int courseId) {
        // Pairs with insertCourseMenuInfo. getCourseMenuListById reads these rows back sorted by
        // node_order.
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        dbmp.delete("course_menu", selection, selectionArgs);
    }

    //插入菜单数据
    public void insertCourseMenuInfo(ViewerDBMP dbmp, ArrayList<CourseMenu> menuList) {
        // All rows are inserted in one transaction, which is marked successful after the loop and
        // then ended. A null or empty list skips the transaction entirely. parent_node_id and
        // node_id are stored so MenuNodeHelper.prepareData can rebuild the tree when the menu is
        // read.
        if (menuList != null && !menuList.isEmpty()) {
            ContentValues cv = new ContentValues();
            int size = menuList.size();

            dbmp.transactionBegin();

            for (int i = 0; i < size; i++) {
                CourseMenu courseMenu = menuList.get(i);
                cv.clear();

                cv.put("course_id", courseMenu.courseId);
                cv.put("parent_node_id", courseMenu.parentId);
                cv.put("node_id", courseMenu.id);
                cv.put("menu_node_name", courseMenu.menuNodeName);
                cv.put("node_level", courseMenu.level);
                cv.put("node_order", courseMenu.nodeOrder);
                cv.put("node_type", courseMenu.nodeType);
                cv.put("lesson_id", courseMenu.lessonId);
                cv.put("lesson_no", courseMenu.lessonNo);
                cv.put("raw_type", courseMenu.rawNodeType);
                cv.put("node_cover", courseMenu.nodeCover);

                dbmp.insert("course_menu", "course_id", cv);
            }

            dbmp.transactionSuccessful();

            dbmp.transactionEnd();

        }
    }

    //重置course_info
    public void resetCourseInfo(ViewerDBMP dbmp, Course course) {
        // Replaces the course_info row by delete then insert; a null course is ignored.
        // course_update_time and course_update_status are not in the inserted values, so the
        // deleted row's values are not carried over. updateCourseUpdateTime and
        // updateCourseUpdateStatus set them separately.
        if (course != null) {
            String selection = "course_id =?";
            String[] selectionArgs = new String[]{String.valueOf(course.courseId)};
            dbmp.delete("course_info", selection, selectionArgs);

            ContentValues cv = new ContentValues();
            cv.put("course_id", course.courseId);
            cv.put("course_type", course.courseType);
            cv.put("course_name", course.courseName);
            cv.put("course_author", course.courseAuthor);
            cv.put("course_cover_url", course.courseCoverUrl);
            cv.put("course_media_url", course.courseMediaUrl);
            cv.put("course_size", course.courseSize);
            cv.put("course_trial", course.courseTrial);
            cv.put("course_lesson_count", course.courseLessonCount);
            dbmp.insert("course_info", "course_id", cv);
        }
    }

    //更新微课更新时间
    public void updateCourseUpdateTime(ViewerDBMP dbmp, int courseId, long updateTime) {
        // Course counterpart of updateBookUpdateTime, keyed by course_id in course_info.
        // getCourseUpdateTime reads the value back.
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        ContentValues cv = new ContentValues();
        cv.put("course_update_time", updateTime);
        dbmp.update("course_info", cv, selection, selectionArgs);
    }

    //更新更新状态
    public void updateCourseUpdateStatus(ViewerDBMP dbmp, int courseId, int status) {
        // setBookUpdateFlagNeedUpdate calls this with status 1 for media, special-column and
        // course items.
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};

        ContentValues cv = new ContentValues();

        cv.put("course_update_status", status);

        dbmp.update("course_info", cv, selection, selectionArgs);
    }

    //更新book的更新标记
    public void setBookUpdateFlagNeedUpdate(ViewerDBMP dbmp, Book book) {
        // Routes by item type. Media, special-column and course items are flagged in course_info;
        // every other type, micro-lib included, is flagged in book_info. In each case the status
        // is 1, and book.id serves as the course id or the book id.
        if (ItemTypeHelper.isMedia(book.type) || ItemTypeHelper.isSpecialColumn(book.type) || ItemTypeHelper.isCourse(book.type)) {
            ViewerDAO.getInstance().updateCourseUpdateStatus(dbmp, book.id, 1);
        } else if (ItemTypeHelper.isMicroLib(book.type)) {
            ViewerDAO.getInstance().updateBookUpdateStatus(dbmp, book.id, 1);
        } else {
            ViewerDAO.getInstance().updateBookUpdateStatus(dbmp, book.id, 1);
        }
    }

    //更新列表书的更新标记
    public void setBookUpdateFlagNeedUpdateByList(ViewerDBMP dbm, ArrayList<Integer> idList) {
        // Flags every listed book in book_info with status 1 in a single update, with the ids
        // written in by getWhereClauseWithSyntaxOR.
        ViewerDAO.getInstance().updateBookUpdateStatusByIdList(dbm, idList, 1);
    }

    //插入微课下载任务
    public void insertCourseDownloadQuest(ViewerDBMP dbmp, int courseId, Course course) {
        //删除文件信息
        deleteFileInfoById(dbmp, courseId);

        // The cover row is queued only for media, special-column and course types that have a
        // non-empty cover URL. LessonDAO adds lesson media rows for every course type. courseId
        // keys the delete while course.courseId keys the inserts, so the caller must pass the same
        // id in both.
        if (ItemTypeHelper.isMedia(course.courseType) || ItemTypeHelper.isSpecialColumn(course.courseType) || ItemTypeHelper.isCourse(course.courseType)) {
            if (!TextUtils.isEmpty(course.courseCoverUrl)) {
                //插入封面文件信息
                insertFileInfoCourseCover(dbmp, course);
            }
        }

        //插入课程文件信息
        LessonDAO.insertFileInfoCourseLessonMedia(dbmp, course.courseId);
    }

    //插入封面图片下载信息
    private void insertFileInfoCourseCover(ViewerDBMP dbmp, Course course) {

        // The cover is queued as type 18 at page 0 with order -1. getLessonFileInfo returns it
        // only until its download status becomes 1.
        int bookId = course.courseId;

        ContentValues cv = new ContentValues();

        String file = course.courseCoverUrl;
        insertFileInfoByCVWithDb(dbmp, cv, bookId, 18, 0, 0, 0L, file, 0, -1, "", 0);
    }

    //获取媒体文件大小
    public long getMediaSize(ViewerDBMP dbmp, int bookId) {
        // SUM produces a single row, so the loop reads one value. Only file types 4, 6, 7, 8, 21
        // and 22 count, which leaves out whole-book files, parse tasks and the type-5 rows (those
        // are recorded with size 0 anyway).
        long sum = 0;//课程封面可以不计算在内
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id =? AND (file_type = 4 OR file_type = 6 OR file_type = 7 OR file_type = 8 OR file_type = 21 OR file_type = 22)";//不包含封面 图片
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.rawQuery(sql, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                sum = c.getLong(c.getColumnIndex("file_size"));
            }
        }
        dbmp.closeCursor(c);
        return sum;
    }

    //获取媒体完成文件大小
    public long getMediaFinishSize(ViewerDBMP dbmp, int bookId) {
        // Uses the same file types as getMediaSize but only rows at download status 1, so the two
        // together give progress. For example, 30 MB finished out of 120 MB is 25%.
        long sum = 0;
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id =? AND file_download_status =? AND (file_type = 4 OR file_type = 6 OR file_type = 7 OR file_type = 8 OR file_type = 21 OR file_type = 22)";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(1)};
        Cursor c = dbmp.rawQuery(sql, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                sum = c.getLong(c.getColumnIndex("file_size"));
            }
        }
        dbmp.closeCursor(c);
        return sum;
    }

    //获取大pdf文件Url
    public String getBookBigPdfFileUrl(ViewerDBMP dbmp, int bookId) {
        // Returns an empty string when the book has no row; if several rows match, the last one
        // read wins. getPdfJumpPdfFileInfo uses this URL for every page it builds.
        String url = "";
        String[] columns = new String[]{"book_big_pdf_url"};
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("book_big_pdf_url"));
            }
        }
        dbmp.closeCursor(c);
        return url;
    }

    //获取书更新时间
    public long getBookUpdateTime(ViewerDBMP dbmp, int bookId) {
        // Returns 0 when the book has no book_info row.
        long bookUpdateTime = 0;
        String[] columns = new String[]{"book_update_time"};
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                bookUpdateTime = c.getLong(c.getColumnIndex("book_update_time"));
            }
        }
        dbmp.closeCursor(c);
        return bookUpdateTime;
    }

    //获取书更新状态
    public int getBookUpdateStatus(ViewerDBMP dbmp, int bookId) {
        // Returns 0 when the book has no book_info row.
        int bookUpdateStatus = 0;

        String[] columns = new String[]{"book_update_status"};
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                bookUpdateStatus = c.getInt(c.getColumnIndex("book_update_status"));
            }
        }

        dbmp.closeCursor(c);
        return bookUpdateStatus;
    }

    //获取微课更新时间
    public long getCourseUpdateTime(ViewerDBMP dbmp, int courseId) {
        // Returns 0 when the course has no course_info row.
        long courseUpdateTime = 0;

        String[] columns = new String[]{"course_update_time"};
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.query("course_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                courseUpdateTime = c.getLong(c.getColumnIndex("course_update_time"));
            }
        }
        dbmp.closeCursor(c);
        return courseUpdateTime;
    }

    //获取微课更新状态
    public int getCourseUpdateStatus(ViewerDBMP dbmp, int courseId) {
        // Returns 0 when the course has no course_info row.
        int bookUpdateStatus = 0;
        String[] columns = new String[]{"course_update_status"};
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.query("course_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                bookUpdateStatus = c.getInt(c.getColumnIndex("course_update_status"));
            }
        }
        dbmp.closeCursor(c);
        return bookUpdateStatus;
    }

    //从book_info表中获取文件链接地址
    public String[] getBigPdfAndFirstZipFileUrl(ViewerDBMP dbmp, int bookId) {
        // Returns a two-element array: index 0 is the big PDF URL and index 1 is the first-page
        // PDF URL. Each is an empty string when the book has no row.
        String bigPdfFileUrl = "";
        String firstPdfFileUrl = "";

        String[] columns = new String[]{"book_big_pdf_url", "book_first_pdf_url"};
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                bigPdfFileUrl = c.getString(c.getColumnIndex("book_big_pdf_url"));
                firstPdfFileUrl = c.getString(c.getColumnIndex("book_first_pdf_url"));
            }
        }
        dbmp.closeCursor(c);
        return new String[]{bigPdfFileUrl, firstPdfFileUrl};
    }

    //获取pdf文件信息
    public ArrayList<FileInfo> getPdfFileInfo(ViewerDBMP dbmp, int bookId, int bookPage, boolean forbidden, boolean isAuth) {
        // 非禁用时只取状态为4的视频
        ArrayList<Integer> videoIds = forbidden ? new ArrayList<Integer>() : getVideoMediaIdByStatus(dbmp, bookId, 4);
        // Reads the book's file_info rows with page numbers up to bookPage, sorted by order number
        // then type, and lets addPdfFileInfo decide on each row. Whole-book files therefore come
        // first and parse tasks last. Example: bookPage 3 returns the page-0 files plus media and
        // parse rows for pages 1 to 3 only.
        ArrayList<FileInfo> fileList = new ArrayList<>();
        String selection = "file_book_id =? AND file_page_no <=?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(bookPage)};
        Cursor c = dbmp.query("file_info", null, selection, selectionArgs, null, null, "file_order_no,file_type");

        if (c != null) {
            while (c.moveToNext()) {
                int fileDownloadStatus = c.getInt(c.getColumnIndex("file_download_status"));
                int fileType = c.getInt(c.getColumnIndex("file_type"));
                addPdfFileInfo(dbmp, bookId, forbidden, videoIds, fileList, c, fileDownloadStatus, fileType, isAuth);
            }
        }

        dbmp.closeCursor(c);
        return fileList;
    }

    //获取Pdf的下载路径
    public String getPdfFileDownloadUrl(ViewerDBMP dbmp, int bookId, int fileType) {
        // Returns null when no row matches; only the first matching row's file_url is read.
        String url = null;
        String selection = "file_book_id =? AND file_type =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(12)};
        Cursor c = dbmp.query("file_info", null, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("file_url"));
            }
        }

        dbmp.closeCursor(c);
        return url;
    }

    //生成pdf文件下载信息
    private void addPdfFileInfo(ViewerDBMP dbmp, int bookId, boolean forbidden, ArrayList<Integer> videoIds, ArrayList<FileInfo> fileList, Cursor c, int fileDownloadStatus, int fileType, boolean isAuth) {
        // Whole-book PDF files (-1 first page, 11 auth, 15 zip, 12 big PDF) are kept whatever
        // their status and keep their stored status. An authorized reader skips 11 and an
        // unauthorized one skips -1. Types 8 and 23 are all added with status 0 when forbidden;
        // otherwise only ids in videoIds are added. All other types, parse tasks included, are
        // added only while at status 0.
        switch (fileType) {
            case -1:
            case 11:
            case 15:
            case 12:
                //授权时去除不定长授权文件，未授权时去除第一页文件
                if ((isAuth && fileType != 11) || (!isAuth && fileType != -1)) {
                    fileList.add(createFileInfo(dbmp, c, bookId, fileDownloadStatus));
                }
                break;
            case 8:
            case 23:
                //禁用时全部添加，否则只添加列表中的视频
                boolean hasFileToAdd = true;
                // Linear search over videoIds. A subtitle row (type 23) carries its video's media
                // id, so it gets the same decision as the video.
                if (!forbidden) {
                    int fileMediaId = c.getInt(c.getColumnIndex("file_media_id"));
                    hasFileToAdd = false;
                    for (Integer videoId : videoIds) {
                        if (fileMediaId == videoId) {
                            hasFileToAdd = true;
                            break;
                        }
                    }
                }
                if (hasFileToAdd) {
                    fileList.add(createFileInfo(dbmp, c, bookId, 0));
                }
                break;
            default:
                if (fileDownloadStatus == 0) {
                    fileList.add(createFileInfo(dbmp, c, bookId, 0));
                }
                break;
        }
    }

    //获取pdf文件信息 epub
    public ArrayList<FileInfo> getEPubXFileInfo(ViewerDBMP dbmp, int bookId, boolean isFirst) {
        // Returns all the book's rows except type 101 when isFirst is true, or except 102 when it
        // is false. Each row is returned with download status 0 whatever is stored.
        ArrayList<FileInfo> fileList = new ArrayList<>();
        String selection = "file_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("file_info", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int bigFile = c.getInt(c.getColumnIndex("file_type"));
                //试看 不取大文件
                if (isFirst && bigFile == 101) {
                    continue;
                }
                //正常阅读不取试看文件
                if (!isFirst && bigFile == 102) {
                    continue;
                }
                fileList.add(createFileInfo(dbmp, c, bookId, 0));
            }
        }
        dbmp.closeCursor(c);
        return fileList;
    }

    //获取微课下载的文件
    public ArrayList<FileInfo> getLessonFileInfo(ViewerDBMP dbmp, int courseId, boolean isTrial, int trialNo) throws NullException {

        // The bookshelf database is opened only to load the Book and its authorized lessons. It is
        // closed in finally, even if the lookup throws, before the viewer query runs.
        BookshelfDBMP bookshelfDbmp = BookshelfDBM.getInstance().openDatabase();
        Book book;
        try {
            book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bookshelfDbmp, dbmp, courseId);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
        ArrayList<FileInfo> fileInfoList = new ArrayList<>();

        // The LEFT JOIN attaches each file row to the lesson in the same course whose lesson_no
        // equals the file's page number, which supplies lesson_file_status and lesson_id. Rows
        // come back in queue order.
        String sql = "SELECT file_type,file_page_no,file_media_id,file_size,file_url,file_download_status,lesson_file_status,e_video_id,e_video_service_id,lesson_id FROM file_info LEFT JOIN lesson_info ON lesson_info.lesson_course_id = file_info.file_book_id AND lesson_info.lesson_no = file_info.file_page_no WHERE file_book_id =? ORDER BY file_order_no,file_type";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.rawQuery(sql, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                int lessonFileStatus = c.getInt(c.getColumnIndex("lesson_file_status"));
                int lessonId = c.getInt(c.getColumnIndex("lesson_id"));

                int fileDownloadStatus = 0;
                FileInfo fileInfo = createFileInfo(dbmp, c, courseId, fileDownloadStatus);
                // Per-lesson authorization is checked with authorizedLessons.contains on the
                // lesson id as a string. A null book or null list means no lesson is authorized
                // this way.
                boolean isLessonAuth = book != null && book.authorizedLessons != null && book.authorizedLessons.contains(String.valueOf(lessonId));

                // 课程封面未下载完成时添加
                if (fileInfo.fileType == 18) {
                    // The course cover row is kept only while its download status is not 1.
                    if (c.getInt(c.getColumnIndex("file_download_status")) != 1) {
                        fileInfoList.add(fileInfo);
                    }
                } else if (isTrial && lessonFileStatus != 3 ||

                        !isTrial && lessonFileStatus == 4 && fileInfo.filePageNo <= trialNo ||

                        isLessonAuth) {
                    // Reached when any of three conditions holds (&& binds before ||): trial mode
                    // and the lesson not at status 3; normal mode, lesson at status 4 and page
                    // number at most trialNo; or the lesson is authorized. Example: in normal mode
                    // with trialNo 3, lesson 2 at status 4 is added, but lesson 5 at status 4 is
                    // added only if authorized.
                    fileInfoList.add(fileInfo);
                }
            }
        }
        dbmp.closeCursor(c);
        return fileInfoList;
    }

    //创建FileInfo对象
    private FileInfo createFileInfo(ViewerDBMP dbmp, Cursor c, int bookId, int fileDownloadStatus) {
        // Builds a FileInfo from the current row. bookId and download status come from the caller,
        // not from the row, and the order number and file status are always 0. The cursor must
        // include the file columns read below, including e_video_id and e_video_service_id.
        int fileType = c.getInt(c.getColumnIndex("file_type"));
        int pageNo = c.getInt(c.getColumnIndex("file_page_no"));
        int mediaId = c.getInt(c.getColumnIndex("file_media_id"));
        long fileSize = c.getLong(c.getColumnIndex("file_size"));
        String fileUrl = c.getString(c.getColumnIndex("file_url"));
        int orderNo = 0;
        int fileStatus = 0;

        String eVideoId = c.getString(c.getColumnIndex("e_video_id"));
        int eVideoServiceId = c.getInt(c.getColumnIndex("e_video_service_id"));

        return new FileInfo(bookId, fileType, pageNo, mediaId, fileSize, fileUrl, fileDownloadStatus, orderNo, fileStatus, eVideoId, eVideoServiceId);
    }

    //跳转时取文本图片格式的文件 并显示
    public ArrayList<FileInfo> getPdfJumpTextImgFileInfo(ViewerDBMP dbmp, int bookId, ArrayList<Integer> pageNoList) {
        // An empty page list returns an empty list without running a query. Only rows of types 4,
        // 5 and 6 on the given pages that are still at status 0 are returned, sorted by page then
        // type.
        ArrayList<FileInfo> fileList = new ArrayList<>();
        if (pageNoList.size() > 0) {
            // getPagesWhereClause supplies its own leading " AND ". For example, pages [3, 5] give
            // "file_book_id =? AND (file_page_no = 3 OR file_page_no = 5) AND file_download_status
            // = 0 AND ...".
            String selection = "file_book_id =?" + getPagesWhereClause(pageNoList, "file_page_no") + " AND file_download_status = 0 AND (file_type = 4 OR file_type = 5 OR file_type = 6)";
            String[] selectionArgs = new String[]{String.valueOf(bookId)};
            Cursor c = dbmp.query("file_info", null, selection, selectionArgs, null, null, "file_page_no,file_type");
            if (c != null) {
                while (c.moveToNext()) {
                    FileInfo fileInfo = createFileInfo(dbmp, c, bookId, 0);
                    fileList.add(fileInfo);
                }
            }
            dbmp.closeCursor(c);
        }
        return fileList;
    }

    //跳转时取pdf格式的 全部添加
    public ArrayList<FileInfo> getPdfJumpPdfFileInfo(ViewerDBMP dbmp, int bookId, ArrayList<Integer> pageNoList) {
        // Nothing is read from file_info. One type-14 FileInfo is made in memory per requested
        // page, in pageNoList order, each pointing at the book's big PDF URL with size 0 and
        // status 0.
        ArrayList<FileInfo> fileList = new ArrayList<>();
        String fileUrl = getBookBigPdfFileUrl(dbmp, bookId);
        int downloadStatus = 0;
        int orderNo = 0;
        int fileStatus = 0;
        for (Integer pageNo : pageNoList) {
            int fileType = 14;
            fileList.add(new FileInfo(bookId, fileType, pageNo, 0, 0L, fileUrl, downloadStatus, orderNo, fileStatus, "", 0));
        }
        return fileList;
    }

    //取pages的where从句 syntax (OR)
    private String getPagesWhereClause(ArrayList<Integer> pageNoList, String key) {
        // Builds the clause the same way as getWhereClauseWithSyntaxOR but with " AND " in front,
        // so it can be appended to an existing condition. An empty list gives an empty string and
        // leaves the condition unchanged.
        StringBuilder sb = new StringBuilder();

        int size = pageNoList.size();

        if (size == 1) {
            String pageNo = String.valueOf(pageNoList.get(0));

            //(PAGE_ID = 3)
            sb.append(" AND ").append(key).append(" = ").append(pageNo);
        } else {
            for (int i = 0; i < size; i++) {
                String id = String.valueOf(pageNoList.get(i));
                if (i == 0) {
                    sb.append(" AND ").append("(").append(key).append(" = ").append(id);
                } else if (i == size - 1) {
                    sb.append(" OR ").append(key).append(" = ").append(id).append(")");
                } else {
                    sb.append(" OR ").append(key).append(" = ").append(id);
                }
            }
        }

        return sb.toString();
    }

    //取媒体跳转信息
    public ArrayList<FileInfo> getMediaJumpFileInfo(ViewerDBMP dbmp, int bookId, int mediaId) {
        // Returns every queued row for one media id, such as a type-8 video together with its
        // type-23 subtitle, sorted by page then type, each with status 0.
        ArrayList<FileInfo> fileList = new ArrayList<>();
        String selection = "file_book_id =? AND file_media_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(mediaId)};
        Cursor c = dbmp.query("file_info", null, selection, selectionArgs, null, null, "file_page_no,file_type");
        if (c != null) {
            while (c.moveToNext()) {
                FileInfo fileInfo = createFileInfo(dbmp, c, bookId, 0);
                fileList.add(fileInfo);
            }
        }
        dbmp.closeCursor(c);
        return fileList;
    }

    //取微课跳转信息
    public ArrayList<FileInfo> getLessonJumpFileInfo(ViewerDBMP dbmp, int bookId, int pageNo) {
        // Returns the rows for one lesson number, held in file_page_no, whose file type
        // ItemTypeHelper.isLessonMediaType accepts.
        ArrayList<FileInfo> fileList = new ArrayList<>();

        String selection = "file_book_id =? AND file_page_no =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(pageNo)};
        Cursor c = dbmp.query("file_info", null, selection, selectionArgs, null, null, "file_page_no,file_type");

        if (c != null) {
            while (c.moveToNext()) {

                int fileType = c.getInt(c.getColumnIndex("file_type"));

                if (ItemTypeHelper.isLessonMediaType(fileType)) {
                    FileInfo fileInfo = createFileInfo(dbmp, c, bookId, 0);
                    fileList.add(fileInfo);
                }
            }
        }
        dbmp.closeCursor(c);
        return fileList;
    }

    //=============================================================
    //====================Book Download Manager====================
    //=============================================================

    //更新book下载状态
    public void changeBookDownloadStatus(ViewerDBMP dbmp, int bookId, int memberId, int downloadStatus) {
        // download_info rows are kept per book and member, so each member has separate status and
        // progress for the same book. changeAllDownloadingBookToStop moves statuses 1 and 4 to 2
        // across all rows.
        ContentValues cv = new ContentValues();
        cv.put("download_pdf_status", downloadStatus);
        dbmp.update("download_info", cv, "download_book_id =? AND download_member_id =?", new String[]{String.valueOf(bookId), String.valueOf(memberId)});
    }

    //更新book离线状态
    public void changeBookOfflineStatus(ViewerDBMP dbmp, int bookId, int memberId) {
        // Sets download_is_offline to 2 for this book and member; no other value is ever written
        // here.
        ContentValues cv = new ContentValues();
        cv.put("download_is_offline", 2);
        dbmp.update("download_info", cv, "download_book_id =? AND download_member_id =?", new String[]{String.valueOf(bookId), String.valueOf(memberId)});
    }

    //更新book下载进度
    public void changeBookDownloadProgress(ViewerDBMP dbmp, int bookId, int memberId, int downloadProgress) {
        // Stores the progress value as given, with no range check.
        ContentValues cv = new ContentValues();
        cv.put("download_pdf_progress", downloadProgress);

        dbmp.update("download_info", cv, "download_book_id =? AND download_member_id =?", new String[]{String.valueOf(bookId), String.valueOf(memberId)});
    }

    //更新文件下载状态:成功
    public void changeFileDownloadStatusOk(ViewerDBMP dbmp, FileInfo fileInfo) {
        // Matches on book, type, page, size and media id together, so the FileInfo must carry the
        // values stored in file_info. Every row matching all five is marked 1, including repeated
        // text/image rows for the same media and page.
        ContentValues cv = new ContentValues();
        cv.put("file_download_status", 1);
        dbmp.update("file_info", cv, "file_book_id =? AND file_type =? AND file_page_no =? AND file_size =? AND file_media_id =?", new String[]{String.valueOf(fileInfo.fileBookId), String.valueOf(fileInfo.fileType), String.valueOf(fileInfo.filePageNo), String.valueOf(fileInfo.fileSize), String.valueOf(fileInfo.fileMediaId)});
    }

    //重置书PDF解析状态
    public void resetPdfParserState(ViewerDBMP dbmp, int bookId, int fileType) {
        // Resets every row of the given type for the book to status 0. With type 13 this reopens
        // all parse tasks, so checkAnalysisFinish returns false again.
        ContentValues cv = new ContentValues();
        cv.put("file_download_status", 0);
        dbmp.update("file_info", cv, "file_book_id =? AND file_type =?", new String[]{String.valueOf(bookId), String.valueOf(fileType)});
    }

    //删除解密状态信息
    public void deleteParserEncryptInfoByPageNo(ViewerDBMP dbmp, int bookId, int pageNo) {

        // getPdfPageEncryptInfo reads only the first joined row for a page. Deleting before
        // insertParserEncryptInfo keeps a single row per page.
        dbmp.delete("parser_encrypt_info"
                , "parser_book_id =? AND parser_page_no =?"
                , new String[]{String.valueOf(bookId), String.valueOf(pageNo)});
    }

    //插入解密状态信息
    public void insertParserEncryptInfo(ViewerDBMP dbmp, int bookId, int pageNo, int state) {
        // parser_value holds the state. getPdfPageEncryptInfo returns it alongside the book's
        // read_auth_ts.
        ContentValues cv = new ContentValues();
        cv.put("parser_book_id", bookId);
        cv.put("parser_page_no", pageNo);
        cv.put("parser_value", state);
        dbmp.insert("parser_encrypt_info", "parser_book_id", cv);
    }

    /*===========
     * desc:    文件下载状态
     * ===========*/

    //将所有loading的媒体文件改成wait
    public void changeLessonFileStatusLoadingToWait(ViewerDBMP dbmp) {
        // Applies to every course at once: every lesson at status 1 moves to 4. Per this section's
        // comments, 1 is loading and 4 is wait.
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_status", 4);
        dbmp.update("lesson_info", cv, "lesson_file_status =?", new String[]{String.valueOf(1)});

    }

    //更新微课文件下载状态
    public void changeLessonFileStatusByStatus(ViewerDBMP dbmp, int lessonFileStatus, int courseId, int oldLessonFileStatus) {
        // Compare-and-set within one course: only lessons currently at oldLessonFileStatus move to
        // lessonFileStatus. Example: (3, course 7, 1) moves course 7's lessons at 1 to 3 and
        // leaves the others alone.
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_status", lessonFileStatus);
        dbmp.update("lesson_info", cv, "lesson_course_id =? AND lesson_file_status =?", new String[]{String.valueOf(courseId), String.valueOf(oldLessonFileStatus)});
    }

    //除已完成外全部改成wait
    public void changeLessonStatusToWaitExceptCompleted(ViewerDBMP dbmp, int courseId) {
        // Status 3 is the completed state here. All other lessons of the course, stopped ones
        // included, become 4.
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_status", 4);
        dbmp.update("lesson_info", cv, "lesson_course_id =? AND lesson_file_status <> 3", new String[]{String.valueOf(courseId)});
    }

    //重置全部未下载完毕的文件下载状态
    public void prepareLoadResetMultiMediaLessonStatus(ViewerDBMP dbmp, int courseId) {
        // Inside the parentheses AND binds tighter than OR. Course type 2 lessons move to 4 from
        // any status except 3, while course type 3 lessons move to 4 only from status 1.
        ContentValues cv = new ContentValues();
        cv.put("lesson_file_status", 4);
        String selection = "lesson_course_id =? AND (lesson_course_type = 2 AND lesson_file_status <> 3 OR lesson_course_type = 3 AND lesson_file_status = 1)";
        dbmp.update("lesson_info", cv, selection, new String[]{String.valueOf(courseId)});
    }

    //重置loading状态
    public void stopLoadResetMultiMediaLessonStatus(ViewerDBMP dbmp, int courseId) {
        //重置媒体文件下载状态
        ContentValues cv = new ContentValues();
        // Runs two updates with different targets. Course type 2 lessons at 1 go back to 4; course
        // type 3 lessons at 1 or 4 go to 2. The selection arguments are shared, and cv is cleared
        // in between so only lesson_file_status is written.
        cv.put("lesson_file_status", 4);
        String selection = "lesson_course_id =? AND lesson_course_type = 2 AND lesson_file_status = 1";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        dbmp.update("lesson_info", cv, selection, selectionArgs);

        //重置翻转课程下载状态
        cv.clear();
        cv.put("lesson_file_status", 2);
        selection = "lesson_course_id =? AND lesson_course_type = 3 AND (lesson_file_status = 1 OR lesson_file_status = 4)";
        dbmp.update("lesson_info", cv, selection, selectionArgs);
    }

    //将wait和loading改成暂停状态
    public void changeLessonStatusLoadingWaitToStop(ViewerDBMP dbmp, int courseId) {
        ContentValues cv = new ContentValues();
        // Within the course, lessons at 1 or 4 become 2 whatever the course type. Lessons at any
        // other status are untouched.
        cv.put("lesson_file_status", 2);
        dbmp.update("lesson_info", cv, "lesson_course_id =? AND (lesson_file_status = 1 OR lesson_file_status = 4)", new String[]{String.valueOf(courseId)});
    }

    //根据lesson no更改下载状态
    public void changeLessonFileStatusByLessonNo(ViewerDBMP dbmp, int lessonFileStatus, int courseId, int lessonNo) {
        ContentValues cv = new ContentValues();
        // Sets one lesson's status directly, without checking its current value.
        cv.put("lesson_file_status", lessonFileStatus);
        dbmp.update("lesson_info", cv, "lesson_course_id =? AND lesson_no =?", new String[]{String.valueOf(courseId), String.valueOf(lessonNo)});
    }

    //根据lesson no更改下载进度
    public void changeLessonFileProgressByLessonNo(ViewerDBMP dbmp, int courseId, int lessonNo, int downloadProgress) {
        ContentValues cv = new ContentValues();
        // Stored per lesson exactly as given, with no range check.
        cv.put("lesson_file_download_progress", downloadProgress);
        dbmp.update("lesson_info", cv, "lesson_course_id =? AND lesson_no =?", new String[]{String.valueOf(courseId), String.valueOf(lessonNo)});
    }

    //根据media id更改状态
    public void changeMediaVideoStatusByMediaId(ViewerDBMP dbmp, int fileStatus, int bookId, int mediaId) {
        ContentValues cv = new ContentValues();
        // Sets media_file_state for one media row of any type. getMediaVideoFileStatus and
        // getVideoMediaIdByStatus read it back only for media type 2.
        cv.put("media_file_state", fileStatus);
        dbmp.update("media_list", cv, "media_book_id =? AND media_id =?", new String[]{String.valueOf(bookId), String.valueOf(mediaId)});
    }

    //将未完成的视频改成wait
    public void changeMediaVideoStatusToWaitExceptCompleted(ViewerDBMP dbmp, int bookId) {
        ContentValues cv = new ContentValues();
        // Only media type 2 rows not at status 3 move to 4. Their ids then appear in
        // getVideoMediaIdByStatus(…, 4), which getPdfFileInfo uses to choose the type-8 and
        // type-23 rows it returns.
        cv.put("media_file_state", 4);
        dbmp.update("media_list", cv, "media_book_id =? AND media_type = 2 AND media_file_state <> 3", new String[]{String.valueOf(bookId)});
    }

    //将视频改成stop
    public void changeMediaVideoStatusToStopExceptCompleted(ViewerDBMP dbmp, int bookId) {
        ContentValues cv = new ContentValues();
        // Selects the same rows as the wait variant but sets them to 2. That removes them from the
        // status-4 list getPdfFileInfo uses when not forbidden.
        cv.put("media_file_state", 2);
        dbmp.update("media_list", cv, "media_book_id =? AND media_type = 2 AND media_file_state <> 3", new String[]{String.valueOf(bookId)});
    }

    /*===========
     * desc:   检查下载情况
     * ===========*/

    //检查大zip文件是否下载完毕
    public boolean checkBigZipDownloadCompleted(ViewerDBMP dbmp, int bookId) {

        // A book with no file_info rows at all returns false, so a queue that was never built is
        // not reported as done. Otherwise the book is done when no type-15 row is left at status
        // 0, which also holds when there is no type-15 row. A null cursor leaves count at -1,
        // which gives false.
        int count = -1;

        int downloadFileCount = getDownloadFileInfoCount(dbmp, bookId);

        if (downloadFileCount == 0) {
            return false;
        } else {

            String[] columns = new String[]{"file_page_no"};
            String selection = "file_book_id =? AND file_type = 15 AND file_download_status = 0";
            String[] selectionArgs = new String[]{String.valueOf(bookId)};
            Cursor c = dbmp.query("file_info", columns, selection, selectionArgs, null, null, null);

            if (c != null) {
                count = c.getCount();
            }

            dbmp.closeCursor(c);
            return count == 0;
        }
    }

    //从file_info表中获取下载文件总条数
    private int getDownloadFileInfoCount(ViewerDBMP dbmp, int bookId) {
        // Counts by fetching the matching rows and reading getCount. Returns 0 when the cursor is
        // null.
        String[] columns = new String[]{"file_book_id"};
        String selection = "file_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("file_info", columns, selection, selectionArgs, null, null, null);
        int count = 0;

        if (c != null) {
            count = c.getCount();
        }
        dbmp.closeCursor(c);
        return count;
    }

    //检查解析是否完毕
    public boolean checkAnalysisFinish(ViewerDBMP dbmp, int bookId) {
        // True once no type-13 row is left at status 0. There is no empty-queue guard, so a book
        // with no parse rows also returns true. A null cursor gives false.
        String[] columns = new String[]{"file_page_no"};
        String selection = "file_book_id =? AND file_type = 13 AND file_download_status = 0";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("file_info", columns, selection, selectionArgs, null, null, null);
        int count = -1;

        if (c != null) {
            count = c.getCount();
        }
        dbmp.closeCursor(c);
        return count == 0;
    }


    //检查下载是否完毕，true：完毕，false下载中或者等待
    public boolean checkBookDownloadCompleted(ViewerDBMP dbmp, int bookId) {
        // Uses the same empty-queue guard as checkBigZipDownloadCompleted. Ignores parse tasks
        // (13), the first-page file (-1), the auth file (11), type 24 and the EPUB first-page file
        // (102). The book counts as done when every other row has left status 0.
        int count = -1;
        int downloadFileCount = getDownloadFileInfoCount(dbmp, bookId);
        if (downloadFileCount == 0) {
            return false;
        } else {
            String[] columns = new String[]{"file_page_no"};
            String selection = "file_book_id =? AND file_type <> 13 AND file_type <> -1 AND file_type <> 24 AND file_type <> 102 AND file_type <> 11 AND file_download_status = 0";
            String[] selectionArgs = new String[]{String.valueOf(bookId)};
            Cursor c = dbmp.query("file_info", columns, selection, selectionArgs, null, null, null);

            if (c != null) {
                count = c.getCount();
            }

            dbmp.closeCursor(c);
            return count == 0;
        }
    }

    //将正在下载的全部变为停止状态
    public void changeAllDownloadingBookToStop(ViewerDBMP dbmp) {
        // Applies to every book and member: statuses 1 and 4 become 2, and other statuses are left
        // alone.
        ContentValues cv = new ContentValues();
        cv.put("download_pdf_status", 2);

        String selection = "download_pdf_status =? OR download_pdf_status =?";
        String[] selectionArgs = new String[]{String.valueOf(1), String.valueOf(4)};

        dbmp.update("download_info", cv, selection, selectionArgs);
    }

    /*===========
     * desc:    LessonInfo 微课文件大小分析
     * ===========*/

    //获取文件大小
    public long getCourseMediaSize(ViewerDBMP dbmp, int courseId) {
        // Course variant of getMediaSize that counts only file types 21 and 22.
        long sum = 0;//课程封面可以不计算在内
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id =? AND (file_type = 21 OR file_type = 22)";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.rawQuery(sql, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                sum = c.getLong(c.getColumnIndex("file_size"));
            }
        }
        dbmp.closeCursor(c);
        return sum;
    }

    //获取媒体完成文件大小
    public long getCourseMediaFinishSize(ViewerDBMP dbmp, int courseId) {
        // Sums types 21 and 22 at status 1. Dividing by getCourseMediaSize gives the fraction
        // finished.
        long sum = 0;
        String sql = "SELECT  SUM (file_size) AS file_size FROM file_info WHERE file_book_id =? AND file_download_status =? AND (file_type = 21 OR file_type = 22)";
        String[] selectionArgs = new String[]{String.valueOf(courseId), String.valueOf(1)};

        Cursor c = dbmp.rawQuery(sql, selectionArgs);
        if (c != null) {
            while (c.moveToNext()) {
                sum = c.getLong(c.getColumnIndex("file_size"));
            }
        }

        dbmp.closeCursor(c);
        return sum;
    }

    //=============================================================
    //================Read Book Database Access====================
    //=============================================================

    //get book info by book id
    public BookInfo getBookInfoById(ViewerDBMP dbmp, int bookId) {
        // Returns null when the book has no row; if several rows match, the last one read is
        // returned. Unlike getBookInfoCV, this also reads book_update_time and read_auth_ts.
        BookInfo bookInfo = null;

        String[] columns = new String[]{"book_page",
                "book_free_page",
                "book_size",
                "book_width",
                "book_height",
                "book_bgm",
                "book_bgm_start",
                "book_bgm_end",
                "book_bgm_loop",
                "book_page_bgm_loop",
                "book_display",
                "book_menu_visible",
                "book_file_url",
                "book_font_url",
                "book_type",
                "book_update_time",
                "book_big_zip_url",
                "book_big_pdf_url",
                "book_big_pdf_map_url",
                "book_first_pdf_url",
                "book_big_auth_url",
                "book_big_auth_map_url",
                "book_orientation",
                "book_type_setting",
                "book_page_show_type",
                "ppt_page_show_type",
                "bgm_play_state",
                "read_auth_ts",
                "question_text_size",
                "book_pdf_download_active",
                "book_pdf_download_url"
        };
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int bookPage = c.getInt(c.getColumnIndex("book_page"));
                int bookFreePage = c.getInt(c.getColumnIndex("book_free_page"));
                long bookSize = c.getLong(c.getColumnIndex("book_size"));
                int bookWidth = c.getInt(c.getColumnIndex("book_width"));
                int bookHeight = c.getInt(c.getColumnIndex("book_height"));
                int bookBgm = c.getInt(c.getColumnIndex("book_bgm"));
                String bookBgmStart = c.getString(c.getColumnIndex("book_bgm_start"));
                String bookBgmEnd = c.getString(c.getColumnIndex("book_bgm_end"));
                int bookBgmLoop = c.getInt(c.getColumnIndex("book_bgm_loop"));
                int pageBgmLoop = c.getInt(c.getColumnIndex("book_page_bgm_loop"));
                int bookDisplay = c.getInt(c.getColumnIndex("book_display"));
                int bookMenuVisible = c.getInt(c.getColumnIndex("book_menu_visible"));
                String bookFileUrl = c.getString(c.getColumnIndex("book_file_url"));
                String bookFontUrl = c.getString(c.getColumnIndex("book_font_url"));
                int bookType = c.getInt(c.getColumnIndex("book_type"));
                long bookUpdateTime = c.getLong(c.getColumnIndex("book_update_time"));

                String bookBigZipUrl = c.getString(c.getColumnIndex("book_big_zip_url"));
                String bookBigPdfUrl = c.getString(c.getColumnIndex("book_big_pdf_url"));
                String bookFirstZipUrl = c.getString(c.getColumnIndex("book_first_pdf_url"));
                String bookBigPdfMapUrl = c.getString(c.getColumnIndex("book_big_pdf_map_url"));
                String bookBigAuthUrl = c.getString(c.getColumnIndex("book_big_auth_url"));
                String bookBigAuthMapUrl = c.getString(c.getColumnIndex("book_big_auth_map_url"));
                int bookOrientation = c.getInt(c.getColumnIndex("book_orientation"));
                int bookTypeSetting = c.getInt(c.getColumnIndex("book_type_setting"));
                int bookPageShowType = c.getInt(c.getColumnIndex("book_page_show_type"));
                int pptPageShowType = c.getInt(c.getColumnIndex("ppt_page_show_type"));
                int bgmPlayStatus = c.getInt(c.getColumnIndex("bgm_play_state"));
                long bookTsTime = c.getLong(c.getColumnIndex("read_auth_ts"));
                int questionTextSize = c.getInt(c.getColumnIndex("question_text_size"));
                int bookPdfDownloadActive = c.getInt(c.getColumnIndex("book_pdf_download_active"));
                String bookPdfDownloadUrl = c.getString(c.getColumnIndex("book_pdf_download_url"));

                bookInfo = new BookInfo(bookId, bookPage, bookFreePage, bookSize, bookWidth, bookHeight, bookBgm, bookBgmStart, bookBgmEnd, bookBgmLoop, pageBgmLoop, bookDisplay, bookMenuVisible, bookFontUrl, bookFileUrl, bookType, bookUpdateTime,
                        bookBigZipUrl, bookBigPdfUrl, bookFirstZipUrl, bookBigPdfMapUrl, bookBigAuthUrl, bookBigAuthMapUrl, bookOrientation, bookTypeSetting,
                        bookPageShowType, pptPageShowType, bgmPlayStatus, bookTsTime, questionTextSize, bookPdfDownloadActive, bookPdfDownloadUrl);
            }
        }
        dbmp.closeCursor(c);
        return bookInfo;
    }

    //获取播放的Book BGM
    public MediaBaseEntity getBookBgmById(ViewerDBMP dbmp, int bookId) {
        //获取book的bgm信息
        BookInfo bookInfo = getBookInfoById(dbmp, bookId);

        // Returns null unless the book exists and bookBGM is non-zero. Otherwise the entity has
        // objId set to the book id, eventType 8 and the BGM id as eventValue. Its single
        // eventAudioUrlArray entry holds the media id, local path, DemoTool string and the
        // configured start and end times.
        MediaBaseEntity mediaBaseEntity = null;

        if (bookInfo != null && bookInfo.bookBGM != 0) {
            // The path is an empty string when media_list has no URL for the id or resolving it
            // throws; the entity is still returned.
            String localFilePath = getMediaLocalPathByMediaId(dbmp, bookId, bookInfo.bookBGM);

            mediaBaseEntity = new MediaBaseEntity();
            mediaBaseEntity.objId = bookId;
            mediaBaseEntity.eventAudioUrlArray = new ArrayList<>();

            HashMap<String, String> mediaInfo = new HashMap<>();

            final String mediaPwd = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});
            mediaInfo.put("KEY_MEDIA_ID", String.valueOf(bookInfo.bookBGM));
            mediaInfo.put("KEY_FILE_NAME", localFilePath);
            mediaInfo.put("KEY_MEDIA_PWD", mediaPwd);

            mediaInfo.put("KEY_START_TIME", bookInfo.bookBgmStart);
            mediaInfo.put("KEY_END_TIME", bookInfo.bookBgmEnd);

            mediaBaseEntity.eventAudioUrlArray.add(mediaInfo);
            mediaBaseEntity.eventType = 8;
            mediaBaseEntity.eventValue = String.valueOf(bookInfo.bookBGM);
        }
        return mediaBaseEntity;
    }

    //get media url by media id
    public String getMediaUrlByMediaId(ViewerDBMP dbmp, int bookId, int mediaId) {
        // Returns an empty string when no row matches; otherwise the first matching row is used.
        String url = "";
        String[] columns = new String[]{"media_url"};
        String selection = "media_id =? AND media_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(mediaId), String.valueOf(bookId)};
        Cursor c = dbmp.query("media_list", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("media_url"));
            }
        }

        dbmp.closeCursor(c);
        return url;
    }

    //get media status by media id
    public int getMediaVideoFileStatus(ViewerDBMP dbmp, int bookId, int mediaId) {
        // Checks only media type 2. Returns 0 for any other type or a missing row.
        int fileStatus = 0;

        String[] columns = new String[]{"media_file_state"};
        String selection = "media_type = 2 AND media_id =? AND media_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(mediaId), String.valueOf(bookId)};
        Cursor c = dbmp.query("media_list", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                fileStatus = c.getInt(c.getColumnIndex("media_file_state"));
            }
        }

        dbmp.closeCursor(c);
        return fileStatus;
    }

    //根据状态获取视频mediaId
    public ArrayList<Integer> getVideoMediaIdByStatus(ViewerDBMP dbmp, int bookId, int fileDownloadStatus) {
        // Returns ids of the book's type-2 media in the given state, in cursor order.
        // getPdfFileInfo calls this with 4.
        ArrayList<Integer> videoIdList = new ArrayList<>();

        String[] columns = new String[]{"media_id"};
        String selection = "media_type = 2 AND media_book_id =? AND media_file_state =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(fileDownloadStatus)};
        Cursor c = dbmp.query("media_list", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                videoIdList.add(c.getInt(c.getColumnIndex("media_id")));
            }
        }

        dbmp.closeCursor(c);
        return videoIdList;
    }

    //get local media file path by media ID
    private String getMediaLocalPathByMediaId(ViewerDBMP dbmp, int bookId, int mediaId) {
        // Maps the stored URL to a local file through FileTool.getLocalFileByUrl and returns its
        // absolute path. An empty URL, or any exception (which is only printed), gives an empty
        // string.
        String url = "";

        String mediaUrl = getMediaUrlByMediaId(dbmp, bookId, mediaId);

        try {
            if (!TextUtils.isEmpty(mediaUrl)) {
                url = FileTool.getLocalFileByUrl(bookId, mediaUrl).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    //get page bgm by page no
    public MediaBaseEntity getPageBgmByPageNo(ViewerDBMP dbmp, int bookId, int pageNo) {
        // Uses the first page-BGM row for the page and returns null when the page has none. The
        // entity follows getBookBgmById's layout but has eventType 9, objId set to bgm_id, and
        // pageNo set.
        MediaBaseEntity mediaBaseEntity = null;

        String[] columns = new String[]{"bgm_id", "bgm_media_id"
                , "bgm_start", "bgm_end"};
        String selection = "bgm_book_id =? AND bgm_book_page =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(pageNo)};
        Cursor c = dbmp.query("book_page_bgm", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {

                int bgmId = c.getInt(c.getColumnIndex("bgm_id"));
                int mediaId = c.getInt(c.getColumnIndex("bgm_media_id"));
                String start = c.getString(c.getColumnIndex("bgm_start"));
                String end = c.getString(c.getColumnIndex("bgm_end"));

                String localFilePath = getMediaLocalPathByMediaId(dbmp, bookId, mediaId);

                mediaBaseEntity = new MediaBaseEntity();
                mediaBaseEntity.objId = bgmId;
                mediaBaseEntity.pageNo = pageNo;
                mediaBaseEntity.eventAudioUrlArray = new ArrayList<>();

                HashMap<String, String> mediaInfo = new HashMap<>();

                final String mediaPwd = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});
                mediaInfo.put("KEY_MEDIA_ID", String.valueOf(mediaId));
                mediaInfo.put("KEY_FILE_NAME", localFilePath);
                mediaInfo.put("KEY_MEDIA_PWD", mediaPwd);

                mediaInfo.put("KEY_START_TIME", start);
                mediaInfo.put("KEY_END_TIME", end);

                mediaBaseEntity.eventAudioUrlArray.add(mediaInfo);
                mediaBaseEntity.eventType = 9;
                mediaBaseEntity.eventValue = String.valueOf(mediaId);
            }
        }

        dbmp.closeCursor(c);
        return mediaBaseEntity;
    }

    //get link setting
    public HashMap<Integer, LinkSetting> getLinkSetting(ViewerDBMP dbmp, int bookId) {
        // Keyed by link type, so a later row with the same type replaces an earlier one.
        // getBookPageLinkData passes this map to LinkDataManager.getSettingByLink for each link.
        HashMap<Integer, LinkSetting> linkSettings = new HashMap<>();

        String[] columns = new String[]{"link_blink"
                , "link_type"
                , "link_display"
                , "link_border_color"
                , "link_fill_color"
                , "link_border_opacity"
                , "link_fill_opacity"};
        String selection = "link_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_link_setting", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                int linkType = c.getInt(c.getColumnIndex("link_type"));
                int linkDisplay = c.getInt(c.getColumnIndex("link_display"));
                String linkBorderColor = c.getString(c.getColumnIndex("link_border_color"));
                String linkFillColor = c.getString(c.getColumnIndex("link_fill_color"));
                int linkBorderOpacity = c.getInt(c.getColumnIndex("link_border_opacity"));
                int linkFillOpacity = c.getInt(c.getColumnIndex("link_fill_opacity"));
                int linkBlink = c.getInt(c.getColumnIndex("link_blink"));

                LinkSetting linkSetting = new LinkSetting(bookId, linkType, linkDisplay, linkBorderColor
                        , linkFillColor, linkBorderOpacity, linkFillOpacity, linkBlink);

                linkSettings.put(linkSetting.getLinkType(), linkSetting);
            }
        }

        dbmp.closeCursor(c);
        return linkSettings;
    }

    //get page link data
    public void getBookPageLinkData(ViewerDBMP dbmp, int bookId, int pageNo, PageLinkData pageLinkData, HashMap<String, ArrayList<Object>> mediaHashMap, HashMap<String, Question> questionHashMap, HashMap<Integer, LinkSetting> linkSettings) {

        // Appends to pageLinkData instead of replacing it, and creates only pageAllLinkList when
        // that is null. orderAudioArray, imageAudioArray and linkAudioArray must already exist.
        // mediaHashMap is expected from getMediaPathAndIdByBookId for the same book.
        if (pageLinkData.pageAllLinkList == null) {
            pageLinkData.pageAllLinkList = new ArrayList<>();
        }

        String[] columns = new String[]{"link_id"
                , "link_pos_x"
                , "link_pos_y"
                , "link_pos_w"
                , "link_pos_h"
                , "link_image_show_icon"
                , "link_show_type"
                , "link_show_value"
                , "link_event_type"
                , "link_event_value"
                , "link_show_font_color"
                , "link_show_font_size"
                , "link_audio_order"
                , "link_event_font_color"
                , "link_event_font_size"};
        String selection = "link_book_id =? AND link_page =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(pageNo)};
        // Sorted by link_audio_order and then link id, so entities enter every list in that order.
        Cursor c = dbmp.query("book_link", columns, selection, selectionArgs, null, null, "link_page,link_audio_order,link_id");
        if (c != null) {
            while (c.moveToNext()) {
                MediaBaseEntity linkMediaEntity = createMediaBaseEntity(pageNo, mediaHashMap, questionHashMap, c);
                linkMediaEntity.linkShowSetting = LinkDataManager.getSettingByLink(linkMediaEntity, linkSettings);

                pageLinkData.pageAllLinkList.add(linkMediaEntity);

                // A link can land in more than one list. Every link goes to pageAllLinkList. Event
                // type 2 also goes to orderAudioArray. Event type 3 goes to imageAudioArray when
                // the show type is 4, or to linkAudioArray when the show type is 1.
                if (linkMediaEntity.eventType == 2) {
                    pageLinkData.orderAudioArray.add(linkMediaEntity);
                }

                if (linkMediaEntity.showType == 4 && linkMediaEntity.eventType == 3) {
                    pageLinkData.imageAudioArray.add(linkMediaEntity);
                }

                if (linkMediaEntity.showType == 1 && linkMediaEntity.eventType == 3) {
                    pageLinkData.linkAudioArray.add(linkMediaEntity);
                }
            }
        }

        dbmp.closeCursor(c);
    }

    //get all media url by book ID
    public HashMap<String, ArrayList<Object>> getMediaPathAndIdByBookId(ViewerDBMP dbmp, int bookId) {
        // Builds the lookup the handle* methods use: each media id, as a string, maps to a
        // four-element list of [local path, DemoTool string, subtitle URL, file state as Integer].
        // The handlers check for size 4 and read by position, so this order and length must stay
        // the same.
        HashMap<String, ArrayList<Object>> urlArray = new HashMap<>();

        String[] columns = new String[]{"media_id"
                , "media_url"
                , "media_subtitle_url"
                , "media_file_state"};

        String selection = "media_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("media_list", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                ArrayList<Object> valueArray = new ArrayList<>();
                String video_url = c.getString(c.getColumnIndex("media_url"));
                int mediaId = c.getInt(c.getColumnIndex("media_id"));
                String subtitleUrl = c.getString(c.getColumnIndex("media_subtitle_url"));
                int fileState = c.getInt(c.getColumnIndex("media_file_state"));

                final String localMediaPath = FileTool.getLocalFileByUrl(bookId, video_url).getAbsolutePath();
                String mediaPwd = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});

                valueArray.add(localMediaPath);
                valueArray.add(mediaPwd);
                valueArray.add(subtitleUrl);
                valueArray.add(fileState);
                urlArray.put(String.valueOf(mediaId), valueArray);
            }
        }

        dbmp.closeCursor(c);
        return urlArray;
    }

    /**
     * Turns one book_link row into an entity. Stored positions are divided by 1E06, so 250000
     * becomes 0.25. Show types 3, 4 and 5 attach embedded media and 7 attaches a question. Event
     * types 2 and 3 build audio entries, timed when the value contains "_"; 4, 5 and 6 attach
     * full-screen media. Event types 2 and 3 need a non-null event value.
     */
    private MediaBaseEntity createMediaBaseEntity(int pageNo, HashMap<String, ArrayList<Object>> mediaHashMap, HashMap<String, Question> questionHashMap, Cursor c) {
        MediaBaseEntity linkMediaEntity = new MediaBaseEntity();
        linkMediaEntity.pageNo = pageNo;

        linkMediaEntity.objId = c.getInt(c.getColumnIndex("link_id"));
        float x = c.getFloat(c.getColumnIndex("link_pos_x")) / 1E06F;
        float y = c.getFloat(c.getColumnIndex("link_pos_y")) / 1E06F;
        float w = c.getFloat(c.getColumnIndex("link_pos_w")) / 1E06F;
        float h = c.getFloat(c.getColumnIndex("link_pos_h")) / 1E06F;
        linkMediaEntity.positionX = x;
        linkMediaEntity.positionY = y;
        linkMediaEntity.positionW = w;
        linkMediaEntity.positionH = h;
        linkMediaEntity.imageShowIcon = c.getInt(c.getColumnIndex("link_image_show_icon"));
        linkMediaEntity.showType = c.getInt(c.getColumnIndex("link_show_type"));
        linkMediaEntity.showValue = c.getString(c.getColumnIndex("link_show_value"));
        linkMediaEntity.eventType = c.getInt(c.getColumnIndex("link_event_type"));
        linkMediaEntity.eventValue = c.getString(c.getColumnIndex("link_event_value"));
        String linkShowFontColor = c.getString(c.getColumnIndex("link_show_font_color"));
        int linkShowFontSize = c.getInt(c.getColumnIndex("link_show_font_size"));
        String linkEventFontColor = c.getString(c.getColumnIndex("link_event_font_color"));
        int linkEventFontSize = c.getInt(c.getColumnIndex("link_event_font_size"));

        if (3 == linkMediaEntity.showType
                || 4 == linkMediaEntity.showType
                || 5 == linkMediaEntity.showType) {
            /*创建显示对象*/
            handleEmbedType(mediaHashMap, linkMediaEntity, linkShowFontColor, linkShowFontSize);
        } else if (7 == linkMediaEntity.showType) {
            handleQuestionType(questionHashMap, linkMediaEntity);
        }
        if (2 == linkMediaEntity.eventType
                || 3 == linkMediaEntity.eventType) {
            if (linkMediaEntity.eventValue.contains("_")) {
                handleTimeAudio(mediaHashMap, linkMediaEntity);
            } else {
                handleNoTimeAudio(mediaHashMap, linkMediaEntity);
            }
        } else if (4 == linkMediaEntity.eventType
                || 5 == linkMediaEntity.eventType
                || 6 == linkMediaEntity.eventType) {
            handleFullWithoutAudio(mediaHashMap, linkMediaEntity, linkEventFontColor, linkEventFontSize);
        }
        return linkMediaEntity;
    }

    /**
     * Looks up the question by the show value; a key that is not in the map leaves question null.
     */
    private void handleQuestionType(HashMap<String, Question> questionHashMap, MediaBaseEntity linkMediaEntity) {
        linkMediaEntity.question = questionHashMap.get(linkMediaEntity.showValue);
    }

    //创建全屏显示对象
    private void handleFullWithoutAudio(HashMap<String, ArrayList<Object>> mediaHashMap, MediaBaseEntity linkMediaEntity, String fontColor, int fontSize) {
        // Uses the event value as the media id. With a map entry it sets path and key; event type
        // 4 also copies the subtitle URL and file state, and event type 6 copies the event font
        // settings. Without an entry the entity is left as it was.
        String mediaId = linkMediaEntity.eventValue;
        ArrayList<Object> mediaArray = mediaHashMap.get(mediaId);

        if (mediaArray != null && mediaArray.size() == 4) {

            linkMediaEntity.eventFilePath = String.valueOf(mediaArray.get(0));

            linkMediaEntity.mediaDecryptKey = String.valueOf(mediaArray.get(1));

            if (4 == linkMediaEntity.eventType) {
                linkMediaEntity.videoSubtitle = (String) mediaArray.get(2);
                linkMediaEntity.videoFileDownloadStatus = (Integer) mediaArray.get(3);
            }

            if (6 == linkMediaEntity.eventType) {
                linkMediaEntity.eventFontColor = fontColor;
                linkMediaEntity.eventFontSize = fontSize;
            }
        }
    }

    //创建无时间的音视频显示对象
    private void handleNoTimeAudio(HashMap<String, ArrayList<Object>> mediaHashMap, MediaBaseEntity linkMediaEntity) {
        // Replaces eventAudioUrlArray with a new list, which stays empty when the media id is not
        // in the map. A known media gets a single entry with start and end times of "0".
        linkMediaEntity.eventAudioUrlArray = new ArrayList<>();
        String mediaId = linkMediaEntity.eventValue;
        ArrayList<Object> mediaArray = mediaHashMap.get(mediaId);

        if (mediaArray != null && mediaArray.size() == 4) {

            HashMap<String, String> mediaInfo = new HashMap<>();

            mediaInfo.put("KEY_MEDIA_ID", linkMediaEntity.eventValue);
            mediaInfo.put("KEY_START_TIME", "0");
            mediaInfo.put("KEY_END_TIME", "0");
            mediaInfo.put("KEY_FILE_NAME", String.valueOf(mediaArray.get(0)));
            mediaInfo.put("KEY_MEDIA_PWD", String.valueOf(mediaArray.get(1)));

            linkMediaEntity.eventAudioUrlArray.add(mediaInfo);
        }
    }

    //创建音视频显示对象
    private void handleTimeAudio(HashMap<String, ArrayList<Object>> mediaHashMap, MediaBaseEntity linkMediaEntity) {
        // Each segment of the form id_start_end becomes one entry with those start and end
        // strings, so "3_1000_5000" gives media 3 from 1000 to 5000. Segments with a different
        // part count, or with an id not in the map, are skipped, so the list can be shorter than
        // the segment count or empty.
        linkMediaEntity.eventAudioUrlArray = new ArrayList<>();

        String fullEventValue = linkMediaEntity.eventValue;
        String[] events = fullEventValue.split("&nichousha&");
        for (String event : events) {
            HashMap<String, String> mediaInfo = new HashMap<>();
            String[] values = event.split("_");
            if (values.length == 3) {
                String mediaId = String.valueOf(values[0]);
                ArrayList<Object> mediaArray = mediaHashMap.get(mediaId);

                if (mediaArray != null && mediaArray.size() == 4) {
                    mediaInfo.put("KEY_MEDIA_ID", mediaId);

                    mediaInfo.put("KEY_START_TIME", String.valueOf(values[1]));

                    mediaInfo.put("KEY_END_TIME", String.valueOf(values[2]));

                    mediaInfo.put("KEY_FILE_NAME", String.valueOf(mediaArray.get(0)));

                    mediaInfo.put("KEY_MEDIA_PWD", String.valueOf(mediaArray.get(1)));

                    linkMediaEntity.eventAudioUrlArray.add(mediaInfo);
                }
            }
        }
    }

    //创建嵌入显示对象
    private void handleEmbedType(HashMap<String, ArrayList<Object>> mediaHashMap, MediaBaseEntity linkMediaEntity, String fontColor, int fontSize) {
        // Same pattern as handleFullWithoutAudio but keyed by the show value. Show type 3 adds the
        // subtitle and state, and show type 5 adds the show font settings.
        String mediaId = linkMediaEntity.showValue;

        ArrayList<Object> mediaArray = mediaHashMap.get(mediaId);

        if (mediaArray != null && mediaArray.size() == 4) {

            linkMediaEntity.showFilePath = (String) mediaArray.get(0);

            linkMediaEntity.mediaDecryptKey = (String) mediaArray.get(1);

            if (3 == linkMediaEntity.showType) {
                linkMediaEntity.videoSubtitle = (String) mediaArray.get(2);
                linkMediaEntity.videoFileDownloadStatus = (Integer) mediaArray.get(3);
            }

            if (5 == linkMediaEntity.showType) {
                linkMediaEntity.showFontColor = fontColor;
                linkMediaEntity.showFontSize = fontSize;
            }
        }
    }

    //get book menu
    public Pair<ArrayList<BookMenu>, HashMap<Integer, Integer>> getBookMenu(ViewerDBMP dbmp, int bookId) {
        // Returns the menu entries in menu_order, plus a map from each page to the index of the
        // last entry that points to it. Example: indexes 0 and 1 on page 3 and index 2 on page 8
        // give {3→1, 8→2}.
        ArrayList<BookMenu> bookMenus = new ArrayList<>();
        HashMap<Integer, Integer> bookMenuPagePosition = new HashMap<>();
        String[] columns = new String[]{"menu_order", "menu_level", "menu_page", "menu_value"};
        String selection = "menu_book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_menu", columns, selection, selectionArgs, null, null, "menu_order");
        if (c != null) {
            while (c.moveToNext()) {
                int menuOrder = c.getInt(c.getColumnIndex("menu_order"));
                int menuLevel = c.getInt(c.getColumnIndex("menu_level"));
                int menuPage = c.getInt(c.getColumnIndex("menu_page"));
                String menuValue = c.getString(c.getColumnIndex("menu_value"));

                BookMenu bookMenu = new BookMenu(bookId, menuLevel, menuPage, menuOrder, menuValue);
                bookMenus.add(bookMenu);
                bookMenuPagePosition.put(menuPage, bookMenus.size() - 1);
            }
        }

        dbmp.closeCursor(c);

        return new Pair<>(bookMenus, bookMenuPagePosition);
    }

    //update BGM state
    public void updateBGMStatus(ViewerDBMP dbmp, int bookId, int state) {
        // Only 0 and 1 are written; any other state is ignored without an error.
        if (state == 0 || state == 1) {
            ContentValues cv = new ContentValues();
            cv.put("bgm_play_state", state);
            dbmp.update("book_info", cv, "book_id =?", new String[]{String.valueOf(bookId)});
        }
    }

    //==================== BookMark====================

    //insert member bookmark
    public void insertMemberBookmark(ViewerDBMP dbmp, int bookId, int bookPage, int memberId) {
        // Adds one row per book, page and member. deleteMemberBookmarkByBookId removes rows by the
        // same three values, and getMemberBookmarksByBookId lists the pages.
        ContentValues cv = new ContentValues();
        cv.put("bookmark_book_id", bookId);
        cv.put("bookmark_member_id", memberId);
        cv.put("bookmark_book_page", bookPage);
        dbmp.insert("bookmark", "bookmark_book_id", cv);
    }

    //delete member bookmark
    public void deleteMemberBookmarkByBookId(ViewerDBMP dbmp, int bookId, int bookPage, int memberId) {
        // Removes every row matching the book, page and member, so repeated inserts for one page
        // all go together.
        String selection = "bookmark_book_id =? AND bookmark_book_page =? AND bookmark_member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(bookPage), String.valueOf(memberId)};
        dbmp.delete("bookmark", selection, selectionArgs);
    }

    //get member bookmark by book ID
    public ArrayList<Integer> getMemberBookmarksByBookId(ViewerDBMP dbmp, int bookId, int memberId) {
        // Pages are returned in cursor order, without sorting.
        ArrayList<Integer> bookmarkArray = new ArrayList<>();
        String[] columns = new String[]{"bookmark_book_page"};
        String selection = "bookmark_book_id =? AND bookmark_member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(memberId)};
        Cursor c = dbmp.query("bookmark", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                bookmarkArray.add(c.getInt(c.getColumnIndex("bookmark_book_page")));
            }
        }
        dbmp.closeCursor(c);
        return bookmarkArray;
    }


    //==================== Book TS Time====================

    //get book id by type
    public ArrayList<Integer> getAllBookIdByType(ViewerDBMP dbmp, int bookType) {
        // Returns the ids of every book_info row with the given book_type.
        ArrayList<Integer> idList = new ArrayList<>();
        String[] columns = new String[]{"book_id"};
        String selection = "book_type =?";
        String[] selectionArgs = new String[]{String.valueOf(bookType)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                idList.add(c.getInt(c.getColumnIndex("book_id")));
            }
        }
        dbmp.closeCursor(c);
        return idList;
    }

    /**
     * Reads the same book_big_pdf_url column as getBookBigPdfFileUrl but takes the first row.
     * Returns an empty string when the book has no row.
     */
    public String getEpubFileUrlById(ViewerDBMP dbmp, int bookId) {
        String url = "";
        String[] columns = new String[]{"book_big_pdf_url"};
        String selection = "book_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId)};
        Cursor c = dbmp.query("book_info", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("book_big_pdf_url"));
            }
        }

        dbmp.closeCursor(c);
        return url;
    }

    //chapter bookmark
    public void insertMemberEpubBookmark(ViewerDBMP dbmp, int bookId, EpubBookmarkData epubBookmarkData, int memberId) {
        // bookmark_percent must be exactly the integer that deleteMemberEpubBookmarkByBookId
        // computes for the same page, because deletion matches by equality.
        ContentValues cv = new ContentValues();
        cv.put("bookmark_book_id", bookId);
        cv.put("bookmark_member_id", memberId);
        cv.put("bookmark_section_no", epubBookmarkData.sectionNo);
        cv.put("bookmark_percent", epubBookmarkData.percent);
        cv.put("bookmark_text", epubBookmarkData.text);
        cv.put("bookmark_is_land", epubBookmarkData.isLand);
        cv.put("bookmark_add_time", epubBookmarkData.addTime);
        dbmp.insert("epub_bookmark", "bookmark_book_id", cv);
    }

    //epub bookmark
    public void deleteMemberEpubBookmarkByBookId(ViewerDBMP dbmp, int bookId, EpubPageData epubPageData, int memberId) {

        // percent is fakePercent when that is non-zero; otherwise it is (5·pageNo − 2) /
        // (5·pageSumInSection) × 100000, truncated. Example: page 2 of 4 gives 8 / 20 = 0.4, so
        // 40000. With null page data the delete matches section 0 and percent 0.
        int sectionNo = 0;
        int percent = 0;

        if (epubPageData != null) {
            sectionNo = epubPageData.sectionNo;
            if (epubPageData.fakePercent != 0) {
                percent = epubPageData.fakePercent;
            } else {
                percent = (int) ((float) (5 * epubPageData.pageNo - 2) / (5 * epubPageData.pageSumInSection) * 100000);
            }
        }

        String selection = "bookmark_book_id =? AND bookmark_member_id =? AND bookmark_section_no =? AND bookmark_percent =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(memberId), String.valueOf(sectionNo), String.valueOf(percent)};
        dbmp.delete("epub_bookmark", selection, selectionArgs);
    }

    //get member epub bookmark by book ID
    public ArrayList<EpubBookmarkData> getMemberEpubBookmarksByBookId(ViewerDBMP dbmp, int bookId, int memberId) {
        // Returns one EpubBookmarkData per row, in cursor order.
        ArrayList<EpubBookmarkData> bookmarkArray = new ArrayList<>();
        String[] columns = new String[]{"bookmark_section_no", "bookmark_percent", "bookmark_text", "bookmark_is_land", "bookmark_add_time"};
        String selection = "bookmark_book_id =? AND bookmark_member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(memberId)};

        Cursor c = dbmp.query("epub_bookmark", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int sectionNo = c.getInt(c.getColumnIndex("bookmark_section_no"));
                int percent = c.getInt(c.getColumnIndex("bookmark_percent"));
                String text = c.getString(c.getColumnIndex("bookmark_text"));
                int isLand = c.getInt(c.getColumnIndex("bookmark_is_land"));
                int addTime = c.getInt(c.getColumnIndex("bookmark_add_time"));
                EpubBookmarkData epubBookmarkData = new EpubBookmarkData(sectionNo, percent, text, isLand, addTime);
                bookmarkArray.add(epubBookmarkData);
            }
        }
        dbmp.closeCursor(c);
        return bookmarkArray;
    }

    // 获取当前book的阅读记录
    public Object[] getEpubReadRecordByBookId(ViewerDBMP dbmp, int bookId, int memberId) {

        // Returns [sectionNo as Integer, percent as Float], both 0 when there is no record, and
        // uses only the first row. Calling deleteEpubReadRecordByBookId before
        // insertEpubReadRecord keeps one row per book and member.
        String[] columns = new String[]{"read_record_section_no", "read_record_percent"};
        String selection = "read_record_book_id =? AND read_record_member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(memberId)};
        Cursor c = dbmp.query("epub_read_record", columns, selection, selectionArgs, null, null, null);

        int sectionNo = 0;
        float percent = 0;

        if (c != null) {
            if (c.moveToNext()) {
                sectionNo = c.getInt(c.getColumnIndex("read_record_section_no"));
                percent = c.getFloat(c.getColumnIndex("read_record_percent"));
            }
        }

        dbmp.closeCursor(c);
        return new Object[]{sectionNo, percent};
    }

    //insert read record
    public void insertEpubReadRecord(ViewerDBMP dbmp, int bookId, int memberId, int section_no, float percent, long addTime) {

        // percent is stored as a float, and getEpubReadRecordByBookId reads it back with getFloat.
        ContentValues cv = new ContentValues();

        cv.put("read_record_book_id", bookId);
        cv.put("read_record_member_id", memberId);
        cv.put("read_record_section_no", section_no);
        cv.put("read_record_percent", percent);
        cv.put("read_record_last_read_time", addTime);

        dbmp.insert("epub_read_record", "read_record_book_id", cv);
    }

    //delete read record
    public void deleteEpubReadRecordByBookId(ViewerDBMP dbmp, int bookId, int memberId) {
        String selection = "read_record_book_id =? AND read_record_member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(memberId)};
        dbmp.delete("epub_read_record", selection, selectionArgs);
    }

    //get compute result by book ID
    public String getEPubXComputeByBookId(ViewerDBMP dbmp, int bookId, int fontSize, float lineHeight, int fontKind, boolean isLand) {
        // Cached results are keyed by book, font size, line height, font kind and orientation.
        // lineHeight is bound through String.valueOf (1.5f becomes "1.5") and isLand as "1" or
        // "0". Returns an empty string on a miss.
        String url = "";
        String[] columns = new String[]{"compute_record_result"};
        String selection = "compute_record_book_id =? AND compute_record_fontsize =? AND compute_record_line_height =? AND compute_record_font_kind =? AND compute_record_island =?";

        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(fontSize), String.valueOf(lineHeight), String.valueOf(fontKind), isLand ? "1" : "0"};

        Cursor c = dbmp.query("epubx_compute_record", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("compute_record_result"));
            }
        }

        dbmp.closeCursor(c);
        return url;
    }

    //insert compute result
    public void insertEPubXComputeRecord(ViewerDBMP dbmp, int bookId, int fontSize, float lineHeight, int fontKind, boolean isLand, String result, long recordTime) {

        // isLand is stored as 1 or 0, matching the "1"/"0" argument used by the lookup and the
        // update.
        ContentValues cv = new ContentValues();

        cv.put("compute_record_book_id", bookId);
        cv.put("compute_record_fontsize", fontSize);
        cv.put("compute_record_line_height", lineHeight);
        cv.put("compute_record_font_kind", fontKind);
        cv.put("compute_record_island", isLand ? 1 : 0);

        cv.put("compute_record_result", result);
        cv.put("compute_record_last_read_time", recordTime);

        dbmp.insert("epubx_compute_record", "compute_record_book_id", cv);
    }

    //update compute result
    public void updateEPubXComputeRecord(ViewerDBMP dbmp, int bookId, int fontSize, float lineHeight, int fontKind, boolean isLand, String content, long systemTime) {

        // Rewrites the result and time on rows that match the same five-part key the lookup uses.
        ContentValues cv = new ContentValues();

        cv.put("compute_record_result", content);
        cv.put("compute_record_last_read_time", systemTime);

        String table = "epubx_compute_record";
        String selection = "compute_record_book_id =? AND compute_record_fontsize =? AND compute_record_line_height =? AND compute_record_font_kind =? AND compute_record_island =?";

        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(fontSize), String.valueOf(lineHeight), String.valueOf(fontKind), isLand ? "1" : "0"};

        dbmp.update(table, cv, selection, selectionArgs);
    }

    //delete compute record by book id
    public int deleteEPubXComputeRecordByBookId(ViewerDBMP dbmp, int bookId) {
        // Removes every cached layout for the book, across all key combinations, and returns the
        // count reported by dbmp.delete.
        String table = "epubx_compute_record";

        String selection = "compute_record_book_id =?";

        String[] selectionArgs = new String[]{String.valueOf(bookId)};

        return dbmp.delete(table, selection, selectionArgs);
    }

    //delete font info
    public int deleteFontInfoById(ViewerDBMP dbmp, int fontId) {
        String table = "epubx_font_info";

        String selection = "font_info_id =?";

        String[] selectionArgs = new String[]{String.valueOf(fontId)};

        return dbmp.delete(table, selection, selectionArgs);
    }

    //get font info
    public String getFontInfoById(ViewerDBMP dbmp, int fontId) {
        // Returns an empty string when there is no row; otherwise the first row is used.
        String url = "";
        String[] columns = new String[]{"font_info"};
        String selection = "font_info_id =?";
        String[] selectionArgs = new String[]{String.valueOf(fontId)};
        Cursor c = dbmp.query("epubx_font_info", columns, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("font_info"));
            }
        }
        dbmp.closeCursor(c);
        return url;
    }

    //insert font info
    public long insertFontInfo(ViewerDBMP dbmp, int fontId, String info) {
        // Returns whatever dbmp.insert returns.
        ContentValues cv = new ContentValues();
        cv.put("font_info_id", fontId);
        cv.put("font_info", info);
        return dbmp.insert("epubx_font_info", "font_info_id", cv);
    }

    //query record
    public Object[] getLessonLastReadRecord(ViewerDBMP dbmp, int courseId, int memberId) {
        // Joins read records to lessons on course and lesson number, sorted newest last_read_time
        // first, and uses only that first row. rate is position / lesson_duration, so 45 of 180
        // gives 0.25; it stays 0 when the duration is 0 or less. Returns [lessonNo, rate], or [0,
        // 0.0] when there is no record.
        String sql = "SELECT course_read_record.lesson_no,position,lesson_duration FROM lesson_info INNER JOIN course_read_record ON lesson_info.lesson_course_id = course_read_record.course_id AND lesson_info.lesson_no = course_read_record.lesson_no WHERE course_id =? AND member_id =? ORDER BY last_read_time DESC ";
        String[] selectionArgs = new String[]{String.valueOf(courseId), String.valueOf(memberId)};
        Cursor c = dbmp.rawQuery(sql, selectionArgs);

        int lastLessonNo = 0;
        float rate = 0;

        if (c != null) {
            if (c.moveToNext()) {
                int lessonNo = c.getInt(c.getColumnIndex("lesson_no"));
                int position = c.getInt(c.getColumnIndex("position"));
                int duration = c.getInt(c.getColumnIndex("lesson_duration"));

                lastLessonNo = lessonNo;
                if (duration > 0) {
                    rate = (float) position / duration;
                }
            }
        }

        dbmp.closeCursor(c);
        return new Object[]{lastLessonNo, rate};
    }

    //query pdf
    public Long[] getPdfPageEncryptInfo(ViewerDBMP dbmp, int bookId, int pageNo) {
        // Returns [read_auth_ts, parser_value] for the page. The inner join yields nothing when
        // the page has no parser_encrypt_info row or the book has no book_info row, and the result
        // is then [-1, 0].
        long tsTime = -1;
        long bookParserEncrypt = 0;
        String sql = "SELECT book_info.read_auth_ts,parser_encrypt_info.parser_value FROM book_info INNER JOIN parser_encrypt_info ON book_info.book_id = parser_encrypt_info.parser_book_id WHERE parser_book_id =? AND parser_page_no =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(pageNo)};
        Cursor c = dbmp.rawQuery(sql, selectionArgs);
        if (c != null) {
            if (c.moveToNext()) {
                tsTime = c.getLong(c.getColumnIndex("read_auth_ts"));
                bookParserEncrypt = c.getInt(c.getColumnIndex("parser_value"));
            }
        }
        dbmp.closeCursor(c);
        return new Long[]{tsTime, bookParserEncrypt};
    }

    //get member course read record
    private int getCourseLastReadRecord(ViewerDBMP dbmp, int courseId, int memberId) {
        // Returns the lesson number from the most recent record, or -1 when there is none.
        String[] columns = new String[]{"lesson_no"};
        String selection = "course_id =? AND member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId), String.valueOf(memberId)};
        Cursor c = dbmp.query("course_read_record", columns, selection, selectionArgs, null, null, "last_read_time DESC ");
        int lessonId = -1;
        if (c != null) {
            if (c.moveToNext()) {
                lessonId = c.getInt(c.getColumnIndex("lesson_no"));
            }
        }
        dbmp.closeCursor(c);
        return lessonId;
    }

    //get course read record array
    public SparseArray<Integer> getCourseReadRecordArray(ViewerDBMP dbmp, int courseId, int memberId) {
        // Maps each lesson number to its saved position. Rows are read newest first.
        SparseArray<Integer> lessonMap = new SparseArray<>();

        String[] columns = new String[]{"lesson_no", "position"};
        String selection = "course_id =? AND member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId), String.valueOf(memberId)};
        Cursor c = dbmp.query("course_read_record", columns, selection, selectionArgs, null, null, "last_read_time DESC ");

        if (c != null) {
            while (c.moveToNext()) {
                lessonMap.put(c.getInt(c.getColumnIndex("lesson_no"))
                        , c.getInt(c.getColumnIndex("position")));
            }
        }

        dbmp.closeCursor(c);
        return lessonMap;
    }

    //insert course lesson read record
    public void insertCourseLessonReadRecord(ViewerDBMP dbmp, int courseId, int memberId, int lessonNum, int position, long lastReadTime) {
        // Calling deleteCourseLessonReadRecord for the same lesson first keeps one record per
        // course, member and lesson.
        ContentValues cv = new ContentValues();
        cv.put("course_id", courseId);
        cv.put("member_id", memberId);
        cv.put("lesson_no", lessonNum);
        cv.put("position", position);
        cv.put("last_read_time", lastReadTime);
        dbmp.insert("course_read_record", "course_id", cv);
    }

    //delete course lesson read record
    public void deleteCourseLessonReadRecord(ViewerDBMP dbmp, int courseId, int memberId, int number) {
        String selection = "course_id =? AND member_id =? AND lesson_no =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId), String.valueOf(memberId), String.valueOf(number)};
        dbmp.delete("course_read_record", selection, selectionArgs);
    }

    //delete course read record
    public void deleteCourseReadRecord(ViewerDBMP dbmp, int bookId, int memberId) {
        // Removes every lesson record of the course for this member.
        String selection = "course_id =? AND member_id =?";
        String[] selectionArgs = new String[]{String.valueOf(bookId), String.valueOf(memberId)};
        dbmp.delete("course_read_record", selection, selectionArgs);
    }

    //get course cover url by ID
    public String getCourseCoverUrlById(ViewerDBMP dbmp, int courseId) {
        // Returns null, not an empty string, when the course has no row.
        String url = null;

        String[] columns = new String[]{"course_cover_url"};
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.query("course_info", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                url = c.getString(c.getColumnIndex("course_cover_url"));
            }
        }

        dbmp.closeCursor(c);
        return url;
    }

    //get lesson info by id
    public int[] getLessonCountInfoById(ViewerDBMP dbmp, int courseId) {
        // Returns [course_lesson_count, course_trial], both 0 when there is no row.
        int lessonCount = 0;
        int trial = 0;

        String[] columns = new String[]{"course_lesson_count", "course_trial"};
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.query("course_info", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {
                lessonCount = c.getInt(c.getColumnIndex("course_lesson_count"));
                trial = c.getInt(c.getColumnIndex("course_trial"));
            }
        }

        dbmp.closeCursor(c);
        return new int[]{lessonCount, trial};
    }


    /**
     * Viewer entry point: forViewer is true, the simple flat menu is used exactly when the type is
     * a course, and treeCard is true.
     */
    public Course getCourseInfoByIdForViewer(ViewerDBMP dbmp,int courseId, int courseType){
        return getCourseInfoById(dbmp, courseId, courseType, true, ItemTypeHelper.isCourse(courseType));
    }

    //====================微课 存储====================

    //get course info by course id
    public Course getCourseInfoById(ViewerDBMP dbmp, int courseId, int courseType, boolean forViewer, boolean isMenuSimple) {
        // Overload that passes treeCard as true.
        return getCourseInfoById(dbmp, courseId, courseType, forViewer, isMenuSimple, true);
    }

    /**
     * Loads lessons first, then chooses the resume lesson, then reads course_info and builds the
     * menus. Returns null when course_info has no row for the id; the lesson and read-record
     * queries have already run by then.
     */
    public Course getCourseInfoById(ViewerDBMP dbmp, int courseId, int courseType, boolean forViewer, boolean isMenuSimple, boolean treeCard) {

        //取出lessonList
        List<Lesson> lessonList = LessonDAO.getLessonInfoListByCourseId(dbmp, courseId, courseType, forViewer);

        int firstLessonId = -1;
        int firstLessonNo = 1;

        // With lessons present, the fallback is index 0 and the first lesson's own number; with
        // none, -1 and 1 are kept.
        if (!lessonList.isEmpty()) {
            firstLessonId = 0;
            firstLessonNo = lessonList.get(0).lessonNo;
        }

        //查询最后一条阅读记录
        int lastLessonId = -1;
        int lastLessonNo = -1;
        // Without a logged-in member, no read record is looked up and the first lesson is used.
        if (VVPApplication.instance.member != null) {
            int memberId = VVPApplication.instance.member.id;

            //查询最后一节课
            lastLessonNo = getInstance().getCourseLastReadRecord(dbmp, courseId, memberId);

            if (lastLessonNo != -1) {
                //如果记录不是-1（非空） ->则找到记录对应课的id
                lastLessonId = MultimediaWorker.getLessonIndexByNo(lessonList, lastLessonNo);
            }
        }

        //无记录或找不到对应课时使用第一节课
        if (lastLessonNo == -1 || lastLessonId == -1) {
            // Fallback when there is no record or getLessonIndexByNo returns -1 for the recorded
            // lesson number, for example a record whose lesson is no longer in lessonList.
            lastLessonId = firstLessonId;
            lastLessonNo = firstLessonNo;
        }

        Course course = null;

        int courseTrial = 0;
        int courseLessonCount = 0;

        String[] columns = new String[]{"course_type", "course_name", "course_author"
                , "course_cover_url", "course_media_url", "course_size"
                , "course_trial", "course_lesson_count", "course_update_time"};
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.query("course_info", columns, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToNext()) {

                int courseType_ = c.getInt(c.getColumnIndex("course_type"));
                String courseName = c.getString(c.getColumnIndex("course_name"));
                String courseAuthor = c.getString(c.getColumnIndex("course_author"));
                String courseCover = c.getString(c.getColumnIndex("course_cover_url"));
                String courseMediaUrl = c.getString(c.getColumnIndex("course_media_url"));
                long courseSize = c.getLong(c.getColumnIndex("course_size"));
                courseTrial = c.getInt(c.getColumnIndex("course_trial"));
                courseLessonCount = c.getInt(c.getColumnIndex("course_lesson_count"));
                long updateTime = c.getLong(c.getColumnIndex("course_update_time"));

                // Expand data for the same id is read from both the course and the book expand
                // tables and passed into the Course.
                CourseExpand courseExpand = CourseExpandDAO.getInstance().query(dbmp, courseId);
                BookExpand bookExpand = BookExpandDAO.getInstance().query(dbmp, courseId);

                course = new Course(courseId, courseType_, courseName, courseAuthor, courseCover, courseMediaUrl, courseSize, courseTrial, courseLessonCount, updateTime, lessonList, null, lastLessonNo, lastLessonId, courseExpand, bookExpand);

                //get menu data
                course.mMenus = getCourseMenus(dbmp, courseId, courseType, lessonList, isMenuSimple, course.isCardCourse());

                // Full menus (isMenuSimple false) go through the course-type processing. A simple
                // menu stays as the flat list from constructCourseMenu.
                if(!isMenuSimple){
                    bookCourseTypeWork(courseType, course, dbmp, lessonList, treeCard);
                }
            }
        }
        dbmp.closeCursor(c);
        return course;
    }

    /**
     * Runs only for course types. mMenus is reduced to its top-level nodes and shaped by the card
     * or mook handler. unitTestMenu is built from a second menu list made by getCourseMenus, so it
     * uses separate CourseMenu objects from those the handlers changed.
     */
    private void bookCourseTypeWork(int courseType, Course course, ViewerDBMP dbmp, List<Lesson> lessonList, boolean treeCard) {
        if (ItemTypeHelper.isCourse(courseType)) {
            //get top level menu data
            course.mMenus = getCourseMenusTopLevel(course, course.mMenus);

            // The card handler runs only for a card course when treeCard is true; every other
            // course goes through the mook handler.
            if (course.isCardCourse() && treeCard) {
                MenuNodeHelper.handleCardCourseMenu(course.mMenus, false);
            } else {
                MenuNodeHelper.handleMookCourseMenu(course.mMenus);
            }

            //get unit test menu
            course.unitTestMenu = courseUnitTestDataWork(getCourseMenusTopLevel(course, getCourseMenus(dbmp, course.courseId, courseType, lessonList, false, course.isCardCourse())));
        }
    }

    //翻转微课目录处理
    private ArrayList<CourseMenu> getCourseMenusTopLevel(Course course, ArrayList<CourseMenu> mMenus) {
        // Sets allChildLock on every node passed in, checked against the course's trial value.
        // Only level-0 nodes that are folders, or whose lesson is a unit exam, are returned.
        ArrayList<CourseMenu> topMenus = new ArrayList<>();
        for (CourseMenu menu : mMenus) {
            //判断这个目录节点下的lesson是否被锁住
            menu.allChildLock = MenuNodeHelper.isFullLock(menu, course.courseTrial);

            if (menu.level == 0 && (menu.isFolder() || menu.lesson.isExamInUnit()))
                topMenus.add(menu);
        }
        return topMenus;
    }

    //翻转微课单元测试数据处理
    private ArrayList<CourseMenu> courseUnitTestDataWork(ArrayList<CourseMenu> mMenus) {
        // Node type 2 entries are kept only when their lesson is a unit exam. Other nodes have
        // their children replaced by MenuNodeHelper.findOnlyUnitTestChildren and are dropped when
        // that list is empty. The replacement changes the passed nodes in place.
        ArrayList<CourseMenu> tempMenus = new ArrayList<>();
        for (CourseMenu menu : mMenus) {
            if (menu.nodeType == 2) {
                //判断是否是单元测试
                if (menu.lesson != null && menu.lesson.isExamInUnit()) {
                    tempMenus.add(menu);
                }
            } else {
                ArrayList<MenuNode> onlyUnitTestChildren = MenuNodeHelper.findOnlyUnitTestChildren(menu);
                if (!onlyUnitTestChildren.isEmpty()) {
                    menu.children = onlyUnitTestChildren;
                    tempMenus.add(menu);
                }
            }
        }
        return tempMenus;
    }

    //取课程目录
    private ArrayList<CourseMenu> getCourseMenus(ViewerDBMP dbmp, int courseId, int courseType, List<Lesson> lessonList, boolean isMenuSimple, boolean isCardCourse) {
        // Simple mode and special-column courses get the flat list from constructCourseMenu. All
        // others read course_menu, with lock flags that depend on whether the type is a course.
        ArrayList<CourseMenu> menuList;
        if (isMenuSimple || ItemTypeHelper.isSpecialColumn(courseType)) {
            menuList = constructCourseMenu(courseId, lessonList);
        } else {
            menuList = getCourseMenuListById(dbmp, courseId, lessonList, ItemTypeHelper.isCourse(courseType), isCardCourse);
        }
        return menuList;
    }

    /**
     * Builds one node per lesson, in lessonList order, using only the lesson's number, id, object
     * and cover. Nothing is read from the database.
     */
    public ArrayList<CourseMenu> constructCourseMenu(int courseId, List<Lesson> lessonList) {
        ArrayList<CourseMenu> courseMenus = new ArrayList<>();
        for (Lesson lesson : lessonList) {
            courseMenus.add(new CourseMenu(courseId, 0, -1, "", 0, lesson.lessonNo, 2, lesson.lessonId, lesson.lessonNo, lesson, lesson.nodeCover));
        }
        return courseMenus;
    }

    //get course menu list
    private ArrayList<CourseMenu> getCourseMenuListById(ViewerDBMP dbmp, int courseId, List<Lesson> lessonList, boolean needPre, boolean isCardCourse) {
        // Rows come in node_order. Each node is linked to its Lesson from lessonList by lesson id,
        // and prepareData then builds the tree from the parent and node ids.
        ArrayList<CourseMenu> courseMenuList = new ArrayList<>();

        String[] columns = new String[]{"course_id", "parent_node_id", "node_id"
                , "menu_node_name", "node_level", "node_order"
                , "node_type", "lesson_id", "lesson_no", "raw_type", "node_cover"};
        String selection = "course_id =?";
        String[] selectionArgs = new String[]{String.valueOf(courseId)};
        Cursor c = dbmp.query("course_menu", columns, selection, selectionArgs, null, null, "node_order");

        if (c != null) {
            while (c.moveToNext()) {

                int parentNodeId = c.getInt(c.getColumnIndex("parent_node_id"));
                int nodeId = c.getInt(c.getColumnIndex("node_id"));
                String menuNodeName = c.getString(c.getColumnIndex("menu_node_name"));
                int nodeLevel = c.getInt(c.getColumnIndex("node_level"));
                int nodeOrder = c.getInt(c.getColumnIndex("node_order"));
                int nodeType = c.getInt(c.getColumnIndex("node_type"));
                int lessonId = c.getInt(c.getColumnIndex("lesson_id"));
                int lessonIdNo = c.getInt(c.getColumnIndex("lesson_no"));
                int rawType = c.getInt(c.getColumnIndex("raw_type"));
                String nodeCover = c.getString(c.getColumnIndex("node_cover"));

                Lesson lesson = MultimediaWorker.getLessonByListAndId(lessonList, lessonId);

                // hasLock is true for every node when needPre is false. Otherwise it is true only
                // in non-card courses at levels other than 0. Example: a non-card course node at
                // level 1 gives true and at level 0 gives false; any card-course node gives false.
                boolean hasLock = !needPre || !isCardCourse && nodeLevel != 0;

                courseMenuList.add(new CourseMenu(courseId, parentNodeId, nodeId, menuNodeName, nodeLevel, nodeOrder, nodeType, lessonId, lessonIdNo, lesson, hasLock, rawType, nodeCover));

            }
        }

        dbmp.closeCursor(c);

        //construct a tree
        MenuNodeHelper.prepareData(courseMenuList);

        return courseMenuList;
    }
}
