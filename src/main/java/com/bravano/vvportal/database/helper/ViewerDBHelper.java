/*
 * Opens the viewer.db SQLite database at schema version 22 and keeps its tables in step with that
 * version. A new database is built in one pass by createTables, where each contract class creates
 * its own table. An existing older database goes through onUpgrade instead, which runs one private
 * step per old version and lets the switch fall through, so every later step runs too, in
 * ascending order. Each step only hands the same SQLiteDatabase to static methods of the contract
 * classes. The step for version 11 first inspects book_info's columns to decide whether to repeat
 * the version 9 step.
 */
package com.bravano.vvportal.database.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.contract.viewer.BookExpandContract;
import com.bravano.vvportal.database.contract.viewer.BookInfoContract;
import com.bravano.vvportal.database.contract.viewer.BookLinkContract;
import com.bravano.vvportal.database.contract.viewer.BookLinkSettingContract;
import com.bravano.vvportal.database.contract.viewer.BookMenuContract;
import com.bravano.vvportal.database.contract.viewer.BookPageBgmContract;
import com.bravano.vvportal.database.contract.viewer.BookmarkContract;
import com.bravano.vvportal.database.contract.viewer.CourseExpandContract;
import com.bravano.vvportal.database.contract.viewer.CourseInfoContract;
import com.bravano.vvportal.database.contract.viewer.CourseMenuContract;
import com.bravano.vvportal.database.contract.viewer.CourseReadRecordContract;
import com.bravano.vvportal.database.contract.viewer.CourseTemplateContract;
import com.bravano.vvportal.database.contract.viewer.DownloadInfoContract;
import com.bravano.vvportal.database.contract.viewer.EPubBookReadRecordContract;
import com.bravano.vvportal.database.contract.viewer.EPubBookmarkContract;
import com.bravano.vvportal.database.contract.viewer.EncryptMediaInfoContract;
import com.bravano.vvportal.database.contract.viewer.FileInfoContract;
import com.bravano.vvportal.database.contract.viewer.LessonInfoContract;
import com.bravano.vvportal.database.contract.viewer.MediaListContract;
import com.bravano.vvportal.database.contract.viewer.ParserEncryptInfoContract;
import com.bravano.vvportal.database.contract.viewer.TranscodeInfoContract;
import com.bravano.vvportal.epubx.database.EPubXComputeRecordContract;
import com.bravano.vvportal.epubx.database.FontInfoContract;
import com.bravano.vvportal.viewer.questionbank.data.local.AnswerContract;
import com.bravano.vvportal.viewer.questionbank.data.local.CheckStatusContract;
import com.bravano.vvportal.viewer.questionbank.data.local.MemberAnswerContract;
import com.bravano.vvportal.viewer.questionbank.data.local.QuestionContract;

public class ViewerDBHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "viewer.db"; // 电子书数据库
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade for databases stored at a lower
     * version. It is one above the last case in onUpgrade, so a new version needs both a new case
     * there and a matching change in createTables.
     */
    private final static int DATABASE_VERSION = 22;//数据库版本号


    public ViewerDBHelper(Context context) {
        // The null argument selects SQLite's default cursor factory. The file is not opened here
        // but on the first getReadableDatabase or getWritableDatabase call, which is when onCreate
        // or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when viewer.db does not yet exist, so new installs get the full current schema
        // here and never pass through the upgrade steps.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case has a break, so entering at oldVersion runs that step and every step after it
        // through version 21; for example oldVersion 19 runs upgradeDBVersion19, then 20, then 21.
        // An oldVersion with no case, such as 22 or higher, runs nothing, and newVersion is never
        // read.
        switch (oldVersion) {
            case 1:
                upgradeDBVersion1(db);
            case 2:
                upgradeDBVersion2(db);
            case 3:
                upgradeDBVersion3(db);
            case 4:
                upgradeDBVersion4(db);
            case 5:
                upgradeDBVersion5(db);
            case 6:
                upgradeDBVersion6(db);
            case 7:
                upgradeDBVersion7(db);
            case 8:
                upgradeDBVersion8(db);
            case 9:
                upgradeDBVersion9(db);
            case 10:
                upgradeDBVersion10(db);
            case 11:
                hotfixDBVersion11(db);
            case 12:
                upgradeDBVersion12(db);
            case 13:
                upgradeDBVersion13(db);
            case 14:
                upgradeDBVersion14(db);
            case 15:
                upgradeDBVersion15(db);
            case 16:
                upgradeDBVersion16(db);
            case 17:
                upgradeDBVersion17(db);
            case 18:
                upgradeDBVersion18(db);
            case 19:
                upgradeDBVersion19(db);
            case 20:
                upgradeDBVersion20(db);
            case 21:
                upgradeDBVersion21(db);
        }
    }

    /**
     * 从第二十一版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion21(SQLiteDatabase db) {
        CourseExpandContract.upgradeVersion21(db);
    }

    /**
     * 从第二十版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion20(SQLiteDatabase db) {
        BookInfoContract.upgradeVersion20(db);
    }

    /**
     * 从第十九版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion19(SQLiteDatabase db) {
        CourseMenuContract.upgradeVersion19(db);
        LessonInfoContract.upgradeVersion19(db);
        // Both expand tables start here in createTableOri form; for databases coming through this
        // step, the fall-through then reaches upgradeDBVersion21, which upgrades the course expand
        // table.
        CourseExpandContract.createTableOri(db);
        BookExpandContract.createTableOri(db);
    }

    /**
     * 从第十八版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion18(SQLiteDatabase db) {
        LessonInfoContract.upgradeVersion18(db);
    }

    /**
     * 从第十七版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion17(SQLiteDatabase db) {
        LessonInfoContract.upgradeVersion17(db);
    }

    /**
     * 从第十六版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion16(SQLiteDatabase db) {
        LessonInfoContract.upgradeVersion16(db);
        // The course template table first appears in this step, in the same createTable form that
        // createTables uses.
        CourseTemplateContract.createTable(db);
    }

    /**
     * 从第十五版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion15(SQLiteDatabase db) {
        LessonInfoContract.upgradeVersion15(db);
    }

    /**
     * 从第十四版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion14(SQLiteDatabase db) {
        EPubBookmarkContract.upgradeVersion14(db);
    }

    /**
     * 从第十三版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion13(SQLiteDatabase db) {
        FontInfoContract.createTable(db);
        // The font table is created in its createTable form at once. The compute record table was
        // created in createTableOri form by the version 12 step just before in the chain, and is
        // brought up to date here.
        EPubXComputeRecordContract.upgradeVersion13(db);
    }

    /**
     * 从第十二版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion12(SQLiteDatabase db) {
        // Transcode and encrypted media tables appear here in createTable form. The compute record
        // table gets createTableOri form so that the version 13 step can upgrade it.
        TranscodeInfoContract.createTable(db);
        EncryptMediaInfoContract.createTable(db);
        EPubXComputeRecordContract.createTableOri(db);
        LessonInfoContract.upgradeVersion12(db);
        FileInfoContract.upgradeVersion12(db);
    }

    /**
     * 从第十一版升级(缺少第九版的列时补做第九版升级)
     * @param db 数据库对象
     */
    private void hotfixDBVersion11(SQLiteDatabase db) {
        // LIMIT 0 returns no rows but still reports book_info's column names, so the cursor serves
        // only to test for one column.
        Cursor c = db.rawQuery("SELECT * FROM book_info LIMIT 0", null);
        try {
            if (c != null) {
                int i = c.getColumnIndex("book_update_status");
                // getColumnIndex gives -1 when book_update_status is absent. Only then is the
                // whole version 9 step run again, including its course info part, before the chain
                // moves on to case 12.
                if (i == -1) {
                    upgradeDBVersion9(db);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if the column check or the version 9
            // step throws.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 从第十版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion10(SQLiteDatabase db) {
        // The four question bank tables first appear in this step, in the same createTable form
        // that createTables uses.
        QuestionContract.createTable(db);
        CheckStatusContract.createTable(db);
        AnswerContract.createTable(db);
        MemberAnswerContract.createTable(db);
        BookInfoContract.upgradeVersion10(db);
    }

    /**
     * 从第九版升级
     * @param db 数据库对象
     */
    private void upgradeDBVersion9(SQLiteDatabase db) {
        BookInfoContract.upgradeVersion9(db);
        CourseInfoContract.upgradeVersion9(db);
    }

    /**
     * 从第八版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion8(SQLiteDatabase db) {
        BookLinkContract.upgradeVersion8(db);
    }

    /**
     * 从第七版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion7(SQLiteDatabase db) {
        ParserEncryptInfoContract.createTable(db);
        BookInfoContract.upgradeVersion7(db);
    }

    /**
     * 从第六版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion6(SQLiteDatabase db) {
        LessonInfoContract.upgradeVersion6(db);
    }

    /**
     * 从第五版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion5(SQLiteDatabase db) {
        BookInfoContract.upgradeVersion5(db);
    }

    /**
     * 从第四版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion4(SQLiteDatabase db) {
        // The course menu table starts in createTableOri form; the version 19 step later upgrades
        // it.
        CourseMenuContract.createTableOri(db);
    }

    /**
     * 从第三版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion3(SQLiteDatabase db) {
        MediaListContract.upgradeVersion3(db);
    }

    /**
     * 从第二版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion2(SQLiteDatabase db) {
        // Course info and lesson info start in createTableOri form. Later steps add to them (9 for
        // course info; 6, 12 and 15 through 19 for lesson info), so this step must stay ahead of
        // those in the chain.
        CourseInfoContract.createTableOri(db);
        LessonInfoContract.createTableOri(db);

        CourseReadRecordContract.createTable(db);
    }

    /**
     * 从第一版升级
     *
     * @param db 数据库对象
     */
    private void upgradeDBVersion1(SQLiteDatabase db) {
        // The EPub bookmark table starts in createTableOri form here and is upgraded by the
        // version 14 step further down the same chain.
        EPubBookmarkContract.createTableOri(db);
        EPubBookReadRecordContract.createTable(db);
    }

    /**
     * 创建数据表
     *
     * @param db 数据库对象
     */
    private void createTables(SQLiteDatabase db) {
        // Fresh databases are built only here, so this must produce the same tables as running
        // every upgrade step from version 1. Most contracts use createTable, but
        // BookExpandContract uses createTableOri, the same call made by the version 19 step.
        BookInfoContract.createTable(db);
        FileInfoContract.createTable(db);
        DownloadInfoContract.createTable(db);
        MediaListContract.createTable(db);
        BookLinkContract.createTable(db);
        BookLinkSettingContract.createTable(db);
        BookMenuContract.createTable(db);
        BookPageBgmContract.createTable(db);
        BookmarkContract.createTable(db);
        EPubBookmarkContract.createTable(db);
        EPubBookReadRecordContract.createTable(db);
        CourseInfoContract.createTable(db);
        LessonInfoContract.createTable(db);
        CourseReadRecordContract.createTable(db);
        CourseMenuContract.createTable(db);
        ParserEncryptInfoContract.createTable(db);
        QuestionContract.createTable(db);
        CheckStatusContract.createTable(db);
        AnswerContract.createTable(db);
        MemberAnswerContract.createTable(db);
        TranscodeInfoContract.createTable(db);
        EncryptMediaInfoContract.createTable(db);
        EPubXComputeRecordContract.createTable(db);
        FontInfoContract.createTable(db);
        CourseTemplateContract.createTable(db);
        CourseExpandContract.createTable(db);
        BookExpandContract.createTableOri(db);
    }

}
