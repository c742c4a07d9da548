/*
 * Deletes the downloaded book directory on a background thread. Only when that deletion returns 1
 * does it also clear the member's reading records, all viewer book tables, the current user's
 * classroom book links and the classroom time records. The work runs while holding the download
 * manager's delete lock, so it cannot overlap other code synchronized on that lock. The integer
 * outcome goes to a callback and is kept for callbacks attached later through resetCallback.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.DBDeleteHelper;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.FileTool;

public class DelCacheTask extends AsyncTask<Void, Void, Integer> {

    private DelCacheTaskCallback callback;
    private boolean isCompleted;
    private int result;

    public DelCacheTask(DelCacheTaskCallback callback) {
        this.callback = callback;
    }

    public interface DelCacheTaskCallback {
        void delCacheCompleted(int result);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Ends as -1 when the card is not mounted or an exception reaches the outer catch, 0 when
        // deleteBookDir throws, and otherwise the value deleteBookDir returned.
        int returnCode;
        BookshelfDBMP biBookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP biViewerDBMP = ViewerDBM.getInstance().openDatabase();
        try {
            if (FileTool.sdCardIsMounted()) {
                // The lock is held for both the file deletion and the database cleanup, so the two
                // happen as one step with respect to other holders of the lock.
                synchronized (DownloadManager.getInstance().getDeleteLock()) {
                    // Preset so that a throwing deleteBookDir leaves 0, which skips the database
                    // cleanup below.
                    returnCode = 0;
                    try {
                        returnCode = FileHelper.deleteBookDir();
                    } catch (Exception e) {
                        LogTool.error(e);
                    }
                    // Rows are cleared only for 1; any other value from deleteBookDir leaves the
                    // database untouched.
                    if (returnCode == 1) {
                        BookStoreAndSetDAO.getInstance().deleteReadRecordByMember(biBookshelfDBMP);
                        DBDeleteHelper.delAllBookTable(biViewerDBMP);
                        ClassroomDatabase database = ClassroomDatabase.getInstance(VVPApplication.instance);
                        // Reads member.id from the application; if this or any cleanup call
                        // throws, the outer catch turns the result into -1, even though the files
                        // are already gone.
                        database.getRelUserClassBookDao().clearByUser(VVPApplication.instance.member.id);
                        database.getTimeDao().clearAll();
                    }
                }
            } else {
                returnCode = -1;
            }
        } catch (Exception e) {
            LogTool.error(e);
            returnCode = -1;
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
        return returnCode;
    }

    /**
     * 返回值代表执行结果
     * -1 表示出现异常或存储卡未挂载
     * 1 成功
     * 其他值由 FileHelper.deleteBookDir 返回
     */
    @Override
    protected void onPostExecute(Integer result) {
        // Stored before notifying so resetCallback can replay the code later.
        isCompleted = true;
        this.result = result;

        taskCompleted(result);
    }

    private void taskCompleted(int result) {
        if (callback != null) {
            callback.delCacheCompleted(result);
        }
    }

    public void resetCallback(DelCacheTaskCallback callback) {
        this.callback = callback;
        if (isCompleted) {
            taskCompleted(result);
        }
    }
}
