/*
 * Runs upgrade steps chosen by comparing a given version string with four fixed versions. Each
 * check is a separate if, so an old version can trigger several steps in one call. The database
 * steps run on executorService; each opens its databases, logs any exception and closes them in
 * finally. The class is a lazily created singleton.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dao.viewer.DBDeleteHelper;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.entity.VersionControl;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.preference.AppPreference;

import java.util.ArrayList;

public final class VersionControlHelper {

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile VersionControlHelper instance;

    private VersionControlHelper() {
    }

    public static VersionControlHelper getInstance() {
        if (instance == null) {
            synchronized (VersionControlHelper.class) {
                if (instance == null) {
                    instance = new VersionControlHelper();
                }
            }
        }
        return instance;
    }

    public void oldVersionStuff(final String version) {
        VersionControl vc = new VersionControl(version);
        VersionControl vc219 = new VersionControl("2.19.0");
        VersionControl vc222 = new VersionControl("2.22.0");
        VersionControl vc226 = new VersionControl("2.26.0");
        VersionControl vc2264 = new VersionControl("2.26.4");

        if (vc.isLessThan(vc219)) {
            //低于219的标注 置为1 做219的兼容工作
            AppPreference.setVersion219Stuff(1);
            lessThan2_19_0Stuff();
        }

        if (vc.isLessThan(vc222)) {
            lessThan2_22_0stuff();
        }

        if (vc.isLessThan(vc226)) {
            // Below 2.26.0, every type-1 book's tables and files are deleted.
            lessThan2_17_0Stuff();
        }

        if (vc.isLessThan(vc2264)) {
            // Below 2.26.4, the font JavaScript file is deleted; this step runs on the calling
            // thread.
            FontHelper.deleteJsFile();
        }
    }

    /**
     * Marks every type-0 book as needing an update.
     */
    private void lessThan2_22_0stuff() {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
            try {
                ArrayList<Integer> bookIdList = ViewerDAO.getInstance().getAllBookIdByType(vdb, 0);
                ViewerDAO.getInstance().setBookUpdateFlagNeedUpdateByList(vdb, bookIdList);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Opens both databases, deletes the buy records, then clears the update time of every type-0
     * book, resets its PDF parser state and deletes its cached page images. An exception stops the
     * loop, leaving later books unchanged.
     */
    private void lessThan2_19_0Stuff() {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
            try {
                PayDAO.getInstance().delBuyRecord(bdb);
                ArrayList<Integer> allBookIdList = ViewerDAO.getInstance().getAllBookIdByType(vdb, 0);
                ViewerDAO.getInstance().clearBookListUpdateTime(vdb, allBookIdList);
                for (Integer bookId : allBookIdList) {
                    ViewerDAO.getInstance().resetPdfParserState(vdb, bookId, 13);
                    FileHelper.deletePDFBookImageById(bookId);
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                // Both databases are closed, even when the work fails partway.
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    // Deletes the tables and files of all books of type 1
    private void lessThan2_17_0Stuff() {
        VVPApplication.instance.executorService.execute(() -> {
            // The download manager's delete lock is held for the whole loop, so other code holding
            // that lock cannot run between the deletions.
            synchronized (DownloadManager.getInstance().getDeleteLock()) {
                ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
                try {
                    ArrayList<Integer> bookIdList = ViewerDAO.getInstance().getAllBookIdByType(vdb, 1);
                    for (Integer bookId : bookIdList) {
                        DBDeleteHelper.delBookTableById(vdb, bookId);
                        FileHelper.deleteBookById(bookId);
                    }
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }
}
