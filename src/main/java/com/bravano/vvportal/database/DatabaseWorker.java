/*
 * Static helpers that perform bookshelf database writes, mostly by scheduling work on the
 * application's executorService so callers never wait. Each asynchronous helper opens the database
 * through the BookshelfDBM singleton, makes one DAO call, reports any exception and calls
 * closeDatabase in finally, so every open is paired with a close even when the DAO throws. The
 * ...Sync methods, insertReadRecord and whetherUpdateCategory instead take an already open
 * BookshelfDBMP and leave opening and closing to their caller. A few helpers also set application
 * flags or post an EventBus event after the write succeeds.
 */
package com.bravano.vvportal.database;

import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.BookcaseDAO;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.event.NewsPraiseEvent;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DatabaseWorker {

    /**
     * The private constructor keeps the class static-only.
     */
    private DatabaseWorker() {
    }

    /**
     * Returns before the update runs and gives the caller no result or failure signal; m is
     * captured by reference and read later on the worker thread.
     */
    public static void updateMemberWhenLogin(final Member m) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                UserTokenDAO.getInstance().updateMemberLogin(dbmp, m);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Same open, update, close sequence as updateMemberWhenLogin, but routed to the DAO method for
     * saving profile information.
     */
    public static void updateMemberWhenSaveInfo(Member m) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                UserTokenDAO.getInstance().updateMemberWhenSaveInfo(dbmp, m);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Same pattern again, for member data returned by a user-info request.
     */
    public static void updateMemberWhenGetUserInfo(Member m) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                UserTokenDAO.getInstance().updateMemberWhenGetUserInfo(dbmp, m);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * insertReadRecord is fixed to true, so the -66666 outcome of addCollSync cannot occur here,
     * and the returned value is discarded.
     */
    public static void addCollAsync(int userId, int bookId, int libId, int serverId, String dateStr, String timeStr, QRResult qr) {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                addCollSync(BookshelfDBM.getInstance().openDatabase(), userId, bookId, libId, serverId, dateStr, timeStr, qr, true);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Returns -1 when the collection insert is refused or anything throws, otherwise the DAO's
     * result; with insertReadRecord false and no local item it returns -66666, e.g. DAO result 5
     * and checkItemExistByItemId false give -66666. The collection row already inserted is not
     * removed in that case.
     */
    public static long addCollSync(BookshelfDBMP dbmp, int userId, int bookId, int libId, int serverId, String dateStr, String timeStr, QRResult qr, boolean insertReadRecord) {
        long result = -1L;

        try {
            result = BookStoreAndSetDAO.getInstance().insertCollWithCollCheck(dbmp, userId, bookId, libId);
            //添加成功 插入一些记录
            if (result != -1) {
                // Runs only after a successful insert, receiving the same insertReadRecord flag
                // the caller passed in.
                boolean hasBookItemInDB = DetailWorker.checkItemExistByItemId(dbmp, bookId, libId, serverId, dateStr, timeStr, qr, insertReadRecord);
                // item is not stored locally
                if (!insertReadRecord && !hasBookItemInDB)
                    result = -66666L;
            }

        } catch (Exception e) {
            LogTool.error(e);
        }
        return result;
    }

    /**
     * Has no try block, so unlike addCollSync any exception from the DAO reaches the caller.
     */
    public static long delCollSync(BookshelfDBMP dbmp, int userId, int bookId, int libId) {
        return BookStoreAndSetDAO.getInstance().delColl(dbmp, userId, bookId, libId);
    }

    /**
     * Synchronized on the DatabaseWorker class, so concurrent callers run this insert one at a
     * time; failures are logged and swallowed.
     */
    public static synchronized void insertReadRecord(BookshelfDBMP dbmp, int userId, int bookId) {
        try {
            BookStoreAndSetDAO.getInstance().insertReadRecord(dbmp, userId, bookId);
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    /**
     * Scheduled on apiService rather than executorService.
     */
    public static void setMessageReadById(int id, int userId) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                BookStoreAndSetDAO.getInstance().updateMessageReadById(dbmp, id, userId);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * A null or empty list schedules nothing and never opens the database.
     */
    public static void putKeywordList(ArrayList<String> keywordList) {
        if (keywordList != null && !keywordList.isEmpty()) {
            VVPApplication.instance.executorService.execute(() -> {
                BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                try {
                    BookStoreAndSetDAO.getInstance().putKeywordList(dbmp, keywordList);
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        }
    }

    public static void putSearchRecord(String keyword) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                BookStoreAndSetDAO.getInstance().putSearchRecord(dbmp, keyword);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    public static void clearSearchRecord() {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                BookStoreAndSetDAO.getInstance().clearSearchRecord(dbmp);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * A book contributes its own id; any other item is cast to Series and contributes the ids of
     * all its books, e.g. a series holding books 3 and 7 gives [3, 7]. If goods is not a Series,
     * the cast throws inside the try and the error is logged.
     */
    public static void removeRecordByItem(ShelfItem item) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                ArrayList<Integer> idList = new ArrayList<>();
                if (ItemTypeHelper.isBook(item)) {
                    idList.add(item.goods.id);
                } else {
                    for (Book book : ((Series) item.goods).bookList) {
                        idList.add(book.id);
                    }
                }

                BookStoreAndSetDAO.getInstance().deleteReadRecordByIds(dbmp, idList);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    public static void delCollBookFromList(ArrayList<ShelfItem> collEndList) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                // The whole list is handed to the DAO in a single call.
                BookcaseDAO.getInstance().deleteCollectByBookList(dbmp, collEndList);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Only the book id is passed; the DAO decides what the default add count is.
     */
    public static void setAddCountDef(int bookId) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                BookcaseDAO.getInstance().updateAddCountDefById(dbmp, bookId);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Builds an OR chain such as " catId = 3 or catId = 5 " from cat_ids "3,5" and column name
     * "catId". Values are appended as they stand, and null or empty input yields an empty builder.
     */
    public static StringBuilder constructIdWithOrSql(String cat_ids, String cat_id) {
        StringBuilder sb = new StringBuilder();
        if (cat_ids != null) {
            String[] splitCatId = cat_ids.split(",");

            // Skips the loop for "", which split would turn into one empty element and a clause
            // with no value.
            if (!TextUtils.isEmpty(cat_ids)) {
                for (String str : splitCatId) {
                    sb.append(" ").append(cat_id).append(" = ").append(str).append(" or");
                }

                // These two deletions strip the final "or" left by the loop, leaving a trailing
                // space.
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb;
    }

    /**
     * The DAO update always runs, but the return value depends only on collectState: 1 gives true,
     * any other value gives false, and an exception also gives false.
     */
    public static boolean whetherUpdateCategory(BookshelfDBMP dbmp, int uid, int collectState, int catId) {
        boolean updateSuccess = false;

        try {
            BookStoreAndSetDAO.getInstance().updateCategoryCount(dbmp, uid, catId, collectState);
            if (collectState == 1) {
                updateSuccess = true;
            } else if (collectState == 2) {
                updateSuccess = false;
            }
        } catch (Exception e) {
            LogTool.error(e);
        }
        return updateSuccess;
    }

    /**
     * Sets the application-wide flags only when the DAO returns something other than -1; the flags
     * are written from the worker thread. Errors are printed rather than sent to LogTool.
     */
    public static void viewerCollBook(int bookId) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                long id = BookStoreAndSetDAO.getInstance().whetherAddCollInViewerLogin(dbmp, bookId);
                if (id != -1) {
                    VVPApplication.instance.viewerCollBookSuccess = true;
                    VVPApplication.instance.viewerCollBookId = bookId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The event is posted only if addNewsPraise returns without throwing, and it carries the
     * caller's praiseCount rather than a value read back from the database. EventBus delivers it
     * on this worker thread unless a subscriber requests another thread mode.
     */
    public static void setPraiseData(int id, int praiseType, int bkId, int praiseCount) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                BookStoreAndSetDAO.getInstance().addNewsPraise(dbmp, id, praiseType, bkId);
                EventBus.getDefault().post(new NewsPraiseEvent(praiseCount));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

}
