/*
 * Builds and evolves the schema of the bookshelf.db SQLite file through Android's
 * SQLiteOpenHelper. A fresh install goes through onCreate, which builds every table in
 * createTables and seeds api_request. An existing file whose stored version is below
 * DATABASE_VERSION goes through onUpgrade, which runs the per-version steps in ascending order
 * from the stored version up to the newest. Each step hands the actual SQL to a contract class, so
 * the two paths must end at the same schema.
 */
package com.bravano.vvportal.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.bravano.vvportal.database.contract.bookshelf.ApiRequestContract;
import com.bravano.vvportal.database.contract.bookshelf.AppAdContract;
import com.bravano.vvportal.database.contract.bookshelf.AppContract;
import com.bravano.vvportal.database.contract.bookshelf.AssignmentActionContract;
import com.bravano.vvportal.database.contract.bookshelf.AssignmentContract;
import com.bravano.vvportal.database.contract.bookshelf.BabyInfoContract;
import com.bravano.vvportal.database.contract.bookshelf.BookContract;
import com.bravano.vvportal.database.contract.bookshelf.BookDetailContract;
import com.bravano.vvportal.database.contract.bookshelf.BookcaseContract;
import com.bravano.vvportal.database.contract.bookshelf.BuyRecordContract;
import com.bravano.vvportal.database.contract.bookshelf.CategoryChildContract;
import com.bravano.vvportal.database.contract.bookshelf.CategoryChildNewContract;
import com.bravano.vvportal.database.contract.bookshelf.CategoryContract;
import com.bravano.vvportal.database.contract.bookshelf.CategoryNewContract;
import com.bravano.vvportal.database.contract.bookshelf.ChannelContract;
import com.bravano.vvportal.database.contract.bookshelf.ChannelCoverContract;
import com.bravano.vvportal.database.contract.bookshelf.ClientSettingContract;
import com.bravano.vvportal.database.contract.bookshelf.DeviceContract;
import com.bravano.vvportal.database.contract.bookshelf.GrowthRecordContract;
import com.bravano.vvportal.database.contract.bookshelf.MemberContract;
import com.bravano.vvportal.database.contract.bookshelf.MenuListContract;
import com.bravano.vvportal.database.contract.bookshelf.MessageContract;
import com.bravano.vvportal.database.contract.bookshelf.NewsPraiseContract;
import com.bravano.vvportal.database.contract.bookshelf.PageColumnContract;
import com.bravano.vvportal.database.contract.bookshelf.PayOrderContract;
import com.bravano.vvportal.database.contract.bookshelf.PeriodGoodsContract;
import com.bravano.vvportal.database.contract.bookshelf.PointRecordContract;
import com.bravano.vvportal.database.contract.bookshelf.ReadRecordContract;
import com.bravano.vvportal.database.contract.bookshelf.RelWebUrlBook;
import com.bravano.vvportal.database.contract.bookshelf.RelWebUrlSeries;
import com.bravano.vvportal.database.contract.bookshelf.SearchContract;
import com.bravano.vvportal.database.contract.bookshelf.SearchRecordContract;
import com.bravano.vvportal.database.contract.bookshelf.SendUserTagContract;
import com.bravano.vvportal.database.contract.bookshelf.SeriesChannelApiTimeContract;
import com.bravano.vvportal.database.contract.bookshelf.SeriesChannelNameContract;
import com.bravano.vvportal.database.contract.bookshelf.SeriesContract;
import com.bravano.vvportal.database.contract.bookshelf.ServiceContract;
import com.bravano.vvportal.database.contract.bookshelf.WebUrlContract;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.microlib.database.contract.MicroLibBookExtendContract;
import com.bravano.vvportal.promo.database.RebateCashContract;
import com.bravano.vvportal.promo.database.RebateDataCheckoutContract;
import com.bravano.vvportal.promo.database.RebateDataIncomeContract;

public class BookshelfDBHelper extends SQLiteOpenHelper {
    /**
     * File name inside the app's database directory; changing it would make the helper create a
     * new empty database instead of opening the existing one.
     */
    private static final String DATABASE_NAME = "bookshelf.db";
    /**
     * Schema version kept in the file; when this exceeds the stored value, SQLiteOpenHelper calls
     * onUpgrade. It must be one more than the highest case in onUpgrade, 23 plus one, so the last
     * step lands on 24. Lowering it makes SQLiteOpenHelper call onDowngrade, which throws by
     * default.
     */
    private static final int DATABASE_VERSION = 24;

    public BookshelfDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet. The seeding call must follow createTables because
     * it writes into the api_request table created there. SQLiteOpenHelper wraps this in a
     * transaction, so a failure leaves no partial schema and no version is recorded.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //执行数据库建表语句
        createTables(db);

        //在api_request中插入初始的api访问时间数据
        ApiRequestContract.initApiTime(db);
    }

    /**
     * Relies on case fall-through: entering at the stored version runs that step and every later
     * one. A file at version 20 runs upgradeDBVersion20, 21, 22 and 23, ending at 24; entering at
     * 23 runs only the last step. Any other old version, such as 0, matches default and changes
     * nothing. All steps share one transaction opened by SQLiteOpenHelper, so if one throws, the
     * earlier steps roll back too and the stored version is not raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从旧版本依次执行各版本的升级，不加break
        // 慎重修改，修改时不能忘记升级版本号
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
                upgradeDBVersion11(db);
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
            case 22:
                upgradeDBVersion22(db);
            case 23:
                upgradeDBVersion23(db);
            // Only the final step ends the chain; a step for version 24 would need a case 24 above
            // this break together with a raised DATABASE_VERSION.
            break;
            default:
                break;
        }
    }

    /**
     * Last step, 23 to 24: adds the menu list table, which createTables also builds last for new
     * installs.
     */
    private void upgradeDBVersion23(SQLiteDatabase db) {
        MenuListContract.createTableOri(db);
    }

    private void upgradeDBVersion22(SQLiteDatabase db) {
        MemberContract.upgradeVersion22(db);
    }

    /**
     * 22 to 23 is not this method; this moves 21 to 22, creating the growth record, baby info and
     * user tag tables that createTables also builds, and altering the web url, channel and series
     * related tables.
     */
    private void upgradeDBVersion21(SQLiteDatabase db) {
        GrowthRecordContract.createTableOri(db);

        BabyInfoContract.createTableOri(db);

        WebUrlContract.upgradeVersion21(db);

        ChannelContract.upgradeVersion21(db);

        SendUserTagContract.createTableOri(db);

        RelWebUrlSeries.upgradeVersion21(db);
        SeriesContract.upgradeVersion21(db);
    }

    /**
     * 20 to 21: creates the assignment, assignment action and point record tables, matching their
     * createTableOri calls in createTables.
     */
    private void upgradeDBVersion20(SQLiteDatabase db) {
        AssignmentContract.createTableOri(db);
        AssignmentActionContract.createTableOri(db);
        PointRecordContract.createTableOri(db);
    }

    private void upgradeDBVersion19(SQLiteDatabase db) {
        PeriodGoodsContract.upgradeVersion19(db);
        BuyRecordContract.upgradeVersion19(db);
    }

    private void upgradeDBVersion18(SQLiteDatabase db) {
        BuyRecordContract.upgradeVersion18(db);
        PeriodGoodsContract.upgradeVersion18(db);
    }

    private void upgradeDBVersion17(SQLiteDatabase db) {
        AppAdContract.createTableOri(db);
        BookContract.upgradeVersion17(db);
    }

    private void upgradeDBVersion16(SQLiteDatabase db) {
        BookContract.upgradeVersion16(db);
    }

    private void upgradeDBVersion15(SQLiteDatabase db) {
        BookDetailContract.createTable(db);
    }

    /**
     * 14 to 15: besides the member and api request changes, creates the three rebate tables with
     * the same calls createTables uses, and alters the micro library extension table that
     * upgradeDBVersion13 created one step earlier.
     */
    private void upgradeDBVersion14(SQLiteDatabase db) {
        MemberContract.upgradeVersion14(db);
        RebateCashContract.createTable(db);
        RebateDataIncomeContract.createTable(db);
        RebateDataCheckoutContract.createTable(db);

        MicroLibBookExtendContract.upgradeVersion14(db);

        ApiRequestContract.upgradeVersion14(db);
    }

    private void upgradeDBVersion13(SQLiteDatabase db) {
        MicroLibBookExtendContract.createTableOri(db);
    }

    private void upgradeDBVersion12(SQLiteDatabase db) {
        WebUrlContract.upgradeVersion12(db);
    }

    private void upgradeDBVersion11(SQLiteDatabase db) {
        RelWebUrlSeries.createTableOri(db);
        RelWebUrlBook.createTable(db);

        WebUrlContract.upgradeVersion11(db);
    }

    /**
     * 10 to 11: among other changes, creates the page column table, which createTables also builds
     * for new installs.
     */
    private void upgradeDBVersion10(SQLiteDatabase db) {
        ChannelContract.upgradeVersion10(db);
        WebUrlContract.upgradeVersion10(db);
        PageColumnContract.createTable(db);
        BookContract.upgradeVersion10(db);
    }

    private void upgradeDBVersion9(SQLiteDatabase db) {
        ClientSettingContract.upgradeVersion9(db);
    }

    private void upgradeDBVersion8(SQLiteDatabase db) {
        // Reads the current user's id and identifier through the db handle that onUpgrade
        // received; p.first must hold at least two entries, id first and identifier second, and
        // p.second is the user type.
        Pair<String[], Integer> p = UserTokenDAO.getInstance().getIdAndIdentifier(db);

        // Each value is wrapped in single quotes for use as an SQL string literal, so an id of 42
        // reaches the contracts as '42'; the user type stays a plain int.
        String uid = "'" + p.first[0] + "'";
        String iden = "'" + p.first[1] + "'";
        int uType = p.second;

        // ChannelContract takes uid, iden, uType, while the two category contracts take uType,
        // iden, uid; keep each argument order when editing these calls.
        ChannelContract.upgradeVersion8(db, uid, iden, uType);

        CategoryNewContract.upgradeVersion8(db, uType, iden, uid);
        CategoryChildNewContract.upgradeVersion8(db, uType, iden, uid);

        SeriesContract.upgradeVersion8(db);

        SeriesChannelApiTimeContract.createTable(db);

        SeriesChannelNameContract.createTable(db);
        SeriesChannelNameContract.upgradeDBVersion8();
    }

    private void upgradeDBVersion7(SQLiteDatabase db) {
        BookContract.upgradeVersion7(db);
        SeriesContract.upgradeVersion7(db);
    }

    private void upgradeDBVersion6(SQLiteDatabase db) {
        // 创建套餐表
        PeriodGoodsContract.createTableOri(db);
        // 创建系列索引
        SeriesContract.createIndex(db);
        // 升级订单表和购买记录表
        PayOrderContract.upgradeVersion6(db);
        BuyRecordContract.upgradeVersion6(db);
        MessageContract.upgradeVersion6(db);
    }

    /**
     * 5 to 6: alters the old category tables and creates the new ones in the same step;
     * upgradeDBVersion8 later upgrades both new tables again with the user id, identifier and
     * type.
     */
    private void upgradeDBVersion5(SQLiteDatabase db) {
        ChannelContract.upgradeVersion5(db);
        WebUrlContract.upgradeVersion5(db);
        SeriesChannelApiTimeContract.createTableOld(db);

        CategoryContract.upgradeVersion5(db);
        CategoryChildContract.upgradeVersion5(db);

        CategoryNewContract.createTableOri(db);
        CategoryChildNewContract.createTableOri(db);

        NewsPraiseContract.upgradeVersion5(db);

        BookContract.upgradeVersion5(db);
    }

    /**
     * 4 to 5: creates the web url table, which later steps alter again in upgradeDBVersion5, 10,
     * 11, 12 and 21.
     */
    private void upgradeDBVersion4(SQLiteDatabase db) {
        WebUrlContract.createTableOri(db);
        // 赞
        NewsPraiseContract.createTableOri(db);
    }

    private void upgradeDBVersion3(SQLiteDatabase db) {
        ChannelContract.upgradeVersion3(db);
        BookContract.upgradeVersion3(db);
        SeriesContract.upgradeVersion3(db);
        CategoryContract.upgradeVersion3(db);
    }

    private void upgradeDBVersion2(SQLiteDatabase db) {
        BookContract.upgradeVersion2(db);
        SeriesContract.upgradeVersion2(db);
        BuyRecordContract.upgradeVersion2(db);
    }

    /**
     * First step, 1 to 2; it is reached only for a file at version 1, which then falls through
     * every later step.
     */
    private void upgradeDBVersion1(SQLiteDatabase db) {
        BookContract.upgradeVersion1(db);
        ChannelContract.upgradeVersion1(db);
        BuyRecordContract.upgradeVersion1(db);
        ServiceContract.upgradeVersion1(db);
    }

    /**
     * Builds the full current schema for a new install in one pass without running any upgrade
     * step, so every table an upgrade step adds, such as those in upgradeDBVersion20 to 23, must
     * also be created here. CategoryContract and CategoryChildContract appear only in upgrade
     * steps, not here.
     */
    private void createTables(SQLiteDatabase db) {
        ApiRequestContract.createTable(db);

        DeviceContract.createTable(db);
        AppContract.createTable(db);

        ChannelContract.createTable(db);
        ChannelCoverContract.createTable(db);

        SeriesContract.createTable(db);

        BookContract.createTable(db);

        ClientSettingContract.createTable(db);

        MessageContract.createTable(db);

        SearchRecordContract.createTable(db);

        MemberContract.createTable(db);

        BookcaseContract.createTable(db);

        SearchContract.createTable(db);

        ReadRecordContract.createTable(db);

        ServiceContract.createTable(db);

        PayOrderContract.createTable(db);

        BuyRecordContract.createTable(db);

        WebUrlContract.createTable(db);

        NewsPraiseContract.createTable(db);

        SeriesChannelApiTimeContract.createTable(db);

        CategoryNewContract.createTable(db);

        CategoryChildNewContract.createTable(db);

        PeriodGoodsContract.createTable(db);

        SeriesChannelNameContract.createTable(db);

        PageColumnContract.createTable(db);

        RelWebUrlSeries.createTable(db);
        RelWebUrlBook.createTable(db);

        MicroLibBookExtendContract.createTable(db);

        RebateCashContract.createTable(db);
        RebateDataIncomeContract.createTable(db);
        RebateDataCheckoutContract.createTable(db);

        BookDetailContract.createTable(db);

        AppAdContract.createTableOri(db);

        AssignmentContract.createTableOri(db);
        PointRecordContract.createTableOri(db);
        AssignmentActionContract.createTableOri(db);
        GrowthRecordContract.createTableOri(db);
        BabyInfoContract.createTableOri(db);
        SendUserTagContract.createTableOri(db);

        MenuListContract.createTableOri(db);
    }
}
