/*
 * Persists app-wide settings and login state in the bookshelf database through a lazily created
 * singleton. client_setting holds one row, replaced whole by putClientSetting and patched column
 * by column by the other put methods. setAppInfoAndAppThemeFromPrefs loads that row into
 * VVPApplication's appInfo, together with ad, assignment and menu data from other DAOs.
 * api_request and series_channel_api_time_new store the last request time per API and per page/app
 * pair. The member table keeps one row per account, with member_type 2 marking the guest and
 * member_login_status 1 or 2 marking logged in or out.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.preference.FunctionPreference;
import com.bravano.vvportal.preference.ThemePreference;

import java.util.List;

/**
 * 管理各种Token，存储Timestamp
 */
public class UserTokenDAO {
    private static volatile UserTokenDAO instance;

    private UserTokenDAO() {
    }

    public static UserTokenDAO getInstance() {
        if (instance == null) {
            synchronized (UserTokenDAO.class) {
                if (instance == null) {
                    instance = new UserTokenDAO();
                }
            }
        }
        return instance;
    }

    //------------------------------------------------Table: client_setting------------------------------------------------//

    public void putClientSetting(BookshelfDBMP dbmp, int appType, String appIdentifier, int companyId, String companyIdentifier, String coinName, String speedUrl, String shareUrl) {
        // Delete-then-insert leaves client_setting with just this row. speed_oss_url is not
        // written, so the fresh row holds the column default until putClientSettingSpeedOss2Url
        // runs.
        ContentValues values = new ContentValues();
        values.put("app_type", appType);
        values.put("app_identifier", appIdentifier);
        values.put("company_id", companyId);
        values.put("company_identifier", companyIdentifier);
        values.put("coin_name", coinName);
        values.put("share_url", shareUrl);
        values.put("speed_url", speedUrl);

        dbmp.delete("client_setting", " 1=1 ", null);
        dbmp.insert("client_setting", "app_type", values);
    }

    public void putClientSettingSpeedOss2Url(BookshelfDBMP dbmp, String speedOss2Url) {
        ContentValues values = new ContentValues();
        values.put("speed_oss_url", speedOss2Url);

        // The always-true selection patches every row; with an empty table nothing is written, so
        // putClientSetting must run first.
        dbmp.update("client_setting", values, "1=1", null);
    }

    public void putClientSettingSpeedUrl(BookshelfDBMP dbmp, String speedUrl) {
        ContentValues values = new ContentValues();
        values.put("speed_url", speedUrl);

        dbmp.update("client_setting", values, "1=1", null);
    }

    public void putClientSettingShareUrl(BookshelfDBMP dbmp, String shareUrl) {
        ContentValues values = new ContentValues();
        values.put("share_url", shareUrl);

        dbmp.update("client_setting", values, "1=1", null);
    }

    /**
     * Does nothing when client_setting is empty. Otherwise the first row's values go into appInfo
     * in this order: the part-two setter, then the part-three and theme loads from preferences,
     * then ads, assignments and custom menus read through dbmp, which must stay open for the whole
     * call.
     */
    public void setAppInfoAndAppThemeFromPrefs(BookshelfDBMP dbmp) {
        Cursor cursor = dbmp.query("client_setting", new String[]{
                        "app_identifier",
                        "company_id",
                        "company_identifier",
                        "coin_name",
                        "speed_url",
                        "share_url",
                        "speed_oss_url",
                },
                null, null, null, null, null);

        if (null != cursor && cursor.moveToNext()) {
            String appIdentifier = cursor.getString(cursor.getColumnIndex("app_identifier"));
            int companyID = cursor.getInt(cursor.getColumnIndex("company_id"));
            String companyIdentifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
            String coinName = cursor.getString(cursor.getColumnIndex("coin_name"));
            String speedUrl = cursor.getString(cursor.getColumnIndex("speed_url"));
            String shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));
            String speedOss2Url = cursor.getString(cursor.getColumnIndex("speed_oss_url"));

            VVPApplication.instance.appInfo.setAppInfoShareUrl(shareUrl);
            VVPApplication.instance.appInfo.setAppInfoSpeedUrl(speedUrl);
            VVPApplication.instance.appInfo.setAppInfoSpeedOss2Url(speedOss2Url);
            VVPApplication.instance.appInfo.setAppInfoPartTwo(companyID, companyIdentifier, appIdentifier, coinName);
            VVPApplication.instance.appInfo.setAppInfoPartThreeFromPrefs();
            ThemePreference.setAppThemePartTwoFromPrefs();

            // The other DAO queries reuse the same dbmp while the client_setting cursor is still
            // open; it is closed only at the end.
            List<AppInfoBean.AdvertisementBean> adList = AppAdDAO.getInstance().query(dbmp);

            // The ad tactics bean is built from three FunctionPreference values, not from the
            // database.
            VVPApplication.instance.appInfo.setAdData(adList, new AppInfoBean.AppAdvertisementTacticsBean(
                    FunctionPreference.getAppAdReOpen(),
                    FunctionPreference.getAppAdBgCall(),
                    FunctionPreference.getAppBgDuration())
            );

            // 作业
            List<AppInfoBean.AssignmentBean> assignments = AssignmentDAO.getInstance().query(dbmp);
            VVPApplication.instance.appInfo.setAssignmentData(assignments);

            // 自定义导航
            List<AppInfoBean.MenuList> menuList = MenuListDAO.getInstance().query(dbmp);
            VVPApplication.instance.appInfo.setMenuListData(menuList);
        }

        dbmp.closeCursor(cursor);
    }

    /**
     * Works on a raw SQLiteDatabase rather than a BookshelfDBMP. The pair's first element is
     * {appIdentifier, companyIdentifier} and its second is the company id; with no row both
     * strings stay null and the id is 0.
     */
    public Pair<String[], Integer> getIdAndIdentifier(SQLiteDatabase db) {
        Cursor cursor = db.query("client_setting",
                new String[]{"app_identifier", "company_id", "company_identifier"},
                null, null, null, null, null);
        String[] ss = new String[2];
        int companyId = 0;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                String appIdentifier = cursor.getString(cursor.getColumnIndex("app_identifier"));
                companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                String companyIdentifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
                ss[0] = appIdentifier;
                ss[1] = companyIdentifier;
            }
            // Closed directly here instead of through closeCursor, because no BookshelfDBMP is at
            // hand.
            cursor.close();
        }
        return new Pair<>(ss, companyId);
    }

    //----------------------------------------------Table: api_request----------------------------------------------//

    public long getApiTime(BookshelfDBMP dbmp, int apiId) {
        // Returns 0 when no row exists for apiId; if several rows match, the loop keeps the last
        // one's time.
        Cursor cursor = dbmp.query("api_request",
                new String[]{"local_time"},
                "api_id =?",
                new String[]{String.valueOf(apiId)},
                null,
                null,
                null);
        long time = 0;
        if (null != cursor) {
            while (cursor.moveToNext()) {
                time = cursor.getLong(cursor.getColumnIndex("local_time"));
            }
        }
        dbmp.closeCursor(cursor);
        return time;
    }

    /**
     * Update only: with no api_request row for apiId nothing is stored, and getApiTime keeps
     * returning 0.
     */
    public void updateApiTime(BookshelfDBMP dbmp, int apiId) {
        ContentValues values = new ContentValues();
        // The device clock in epoch milliseconds, the same unit getApiTime returns.
        values.put("local_time", System.currentTimeMillis());
        dbmp.update("api_request", values, "api_id =?", new String[]{String.valueOf(apiId)});
    }

    //----------------------------------------------Table: series_channel_api_time_new----------------------------------------------//

    public long getSeriesChannelApiTime(BookshelfDBMP dbmp, int pageId, int appId) {
        // Same scheme as getApiTime, keyed by page id and target app id, and 0 when the pair has
        // no row.
        String[] conditionStrings = {String.valueOf(pageId), String.valueOf(appId)};
        Cursor cursor = dbmp.query("series_channel_api_time_new", new String[]{"time"},
                "page_id =? AND target_app_id =?",
                conditionStrings, null, null, null);
        long time = 0;
        if (null != cursor) {
            while (cursor.moveToNext()) {
                time = cursor.getLong(cursor.getColumnIndex("time"));
            }
        }
        dbmp.closeCursor(cursor);
        return time;
    }

    public void updateSeriesChannelApiTime(BookshelfDBMP dbmp, int pageId, int appId) {
        Cursor cursor = dbmp.query("series_channel_api_time_new", new String[]{"time"},
                "page_id =? AND target_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(appId)},
                null,
                null,
                null);
        // Existence is decided by row count before the cursor is closed. The update rewrites
        // page_id and target_app_id with the same values along with the new time.
        boolean hasRecord = null != cursor && cursor.getCount() != 0;
        dbmp.closeCursor(cursor);
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("page_id", pageId);
        values.put("target_app_id", appId);
        if (hasRecord) {
            dbmp.update("series_channel_api_time_new", values, "page_id =? AND target_app_id =?", new String[]{String.valueOf(pageId), String.valueOf(appId)});
        } else {
            dbmp.insert("series_channel_api_time_new", "page_id", values);
        }
    }

    //----------------------------------------------Table: member----------------------------------------------//

    public Member[] getLastLoginMember(BookshelfDBMP dbmp) {
        // Index 0 holds the logged-in non-guest member and index 1 the guest; either is null when
        // no matching row exists.
        Member[] members = new Member[2];
        members[0] = getLastMember(dbmp);
        members[1] = getGuestMember(dbmp);
        return members;
    }

    private Member getLastMember(BookshelfDBMP dbmp) {
        // member_type 2: guest, member_login_status 1: logged in
        Cursor cursor = dbmp.query("member",
                constructMemberColumn(),
                "member_type <>? AND member_login_status =?",
                new String[]{
                        String.valueOf(2),
                        String.valueOf(1)
                },
                null, null, null);
        Member member = null;
        // Only the first matching row is read.
        if (null != cursor && cursor.moveToNext()) {
            member = constructMember(cursor);
        }
        dbmp.closeCursor(cursor);
        return member;
    }

    public Member getGuestMember(BookshelfDBMP dbmp) {
        Cursor cursor = dbmp.query("member",
                constructMemberColumn(),
                "member_type =?",
                new String[]{String.valueOf(2)},
                null,
                null,
                null);
        Member guest = null;
        if (null != cursor) {
            // Unlike getLastMember, this walks every guest row and keeps the last.
            while (cursor.moveToNext()) {
                guest = constructMember(cursor);
            }
        }
        dbmp.closeCursor(cursor);
        return guest;
    }

    /**
     * Every name here must match one read in constructMember, or getColumnIndex returns -1 for it.
     */
    private String[] constructMemberColumn() {
        return new String[]{
                "member_id",
                "member_type",
                "member_gender",
                "member_birthday",
                "member_yue",
                "member_identifier",
                "member_login_token",
                "member_nickname",
                "member_account",
                "member_mobile",
                "member_mail",
                "member_logo_url",
                "member_province",
                "member_login_status",
                "member_login_time",
                "member_is_canvasser",
                "member_stu_num"
        };
    }

    /**
     * Reads columns by name, so their order in constructMemberColumn does not matter; the caller
     * has already positioned the cursor on a row.
     */
    private Member constructMember(Cursor cursor) {
        int memberId = cursor.getInt(cursor.getColumnIndex("member_id"));
        int memberType = cursor.getInt(cursor.getColumnIndex("member_type"));
        int gender = cursor.getInt(cursor.getColumnIndex("member_gender"));
        long birthday = cursor.getLong(cursor.getColumnIndex("member_birthday"));
        double yue = cursor.getDouble(cursor.getColumnIndex("member_yue"));
        String identifier = cursor.getString(cursor.getColumnIndex("member_identifier"));
        String loginToken = cursor.getString(cursor.getColumnIndex("member_login_token"));
        String nickname = cursor.getString(cursor.getColumnIndex("member_nickname"));
        String account = cursor.getString(cursor.getColumnIndex("member_account"));
        String mobile = cursor.getString(cursor.getColumnIndex("member_mobile"));
        String mail = cursor.getString(cursor.getColumnIndex("member_mail"));
        String logoUrl = cursor.getString(cursor.getColumnIndex("member_logo_url"));
        int province = cursor.getInt(cursor.getColumnIndex("member_province"));
        int loginStatus = cursor.getInt(cursor.getColumnIndex("member_login_status"));
        long loginTime = cursor.getLong(cursor.getColumnIndex("member_login_time"));
        int isCanvasser = cursor.getInt(cursor.getColumnIndex("member_is_canvasser"));
        String stuNum = cursor.getString(cursor.getColumnIndex("member_stu_num"));

        return new Member(memberId, memberType, gender, birthday, yue, identifier, loginToken, nickname, account, mobile, mail, logoUrl, province, loginStatus, loginTime, isCanvasser, stuNum);
    }

    /**
     * Inserts without checking for an existing member_id, unlike updateMemberLogin.
     */
    public void insertGuest(BookshelfDBMP dbmp, Member member) {
        ContentValues values = getLoginMemberValues(member);
        dbmp.insert("member", "member_id", values);
    }

    /**
     * Logs out every other non-guest account first, then writes this member with login status 1,
     * inserting when no row has its id and updating otherwise. Example: member 7 logging in while
     * member 5 is logged in leaves 5 at status 2, 7 at status 1, and the guest row untouched.
     */
    public void updateMemberLogin(BookshelfDBMP dbmp, Member member) {

        updateOtherMemberLogout(dbmp, member);

        Cursor cursor = dbmp.query("member",
                new String[]{"member_id"},
                "member_id =?",
                new String[]{String.valueOf(member.id)},
                null, null, null);
        // A null cursor counts as no row, so the member is inserted.
        int count = cursor != null ? cursor.getCount() : 0;
        dbmp.closeCursor(cursor);

        // Sets the status on the caller's Member object too, not just in the stored row.
        member.loginStatus = 1;
        ContentValues values = getLoginMemberValues(member);

        if (count == 0) {
            dbmp.insert("member", "member_id", values);
        } else {
            dbmp.update("member", values, "member_id =?", new String[]{String.valueOf(member.id)});
        }
    }

    /**
     * 将除该账号和游客以外的账号设为未登录
     */
    private void updateOtherMemberLogout(BookshelfDBMP dbmp, Member member) {
        ContentValues values = new ContentValues();
        // 2 is the logged-out status; the member_type filter spares the guest row.
        values.put("member_login_status", 2);
        dbmp.update("member", values,
                "member_id <>? AND member_type <>?",
                new String[]{String.valueOf(member.id), String.valueOf(2)});
    }

    private ContentValues getLoginMemberValues(Member member) {
        // Holds every column that constructMember reads, so a row written here reads back with all
        // fields set.
        ContentValues values = new ContentValues();
        values.put("member_id", member.id);
        values.put("member_type", member.type);
        values.put("member_gender", member.gender);
        values.put("member_birthday", member.birthday);
        values.put("member_yue", member.yue);
        values.put("member_identifier", member.identifier);
        values.put("member_login_token", member.loginToken);
        values.put("member_nickname", member.nickname);
        values.put("member_account", member.account);
        values.put("member_mobile", member.mobile);
        values.put("member_mail", member.mail);
        values.put("member_logo_url", member.logoUrl);
        values.put("member_province", member.province);
        values.put("member_login_status", member.loginStatus);
        values.put("member_login_time", member.loginTime);
        values.put("member_is_canvasser", member.isCanvasser);
        values.put("member_stu_num", member.stuNum);
        return values;
    }

    /**
     * Writes only profile fields, leaving token, member_yue and login status as stored; does
     * nothing if no row has member.id.
     */
    public void updateMemberWhenSaveInfo(BookshelfDBMP dbmp, Member member) {
        ContentValues values = new ContentValues();
        values.put("member_nickname", member.nickname);
        values.put("member_province", member.province);
        values.put("member_birthday", member.birthday);
        values.put("member_gender", member.gender);
        values.put("member_logo_url", member.logoUrl);
        values.put("member_stu_num", member.stuNum);

        dbmp.update("member", values, "member_id =?", new String[]{String.valueOf(member.id)});
    }

    /**
     * Overwrites every column from member, login status included. Unlike updateMemberLogin, it
     * never inserts and does not touch other accounts.
     */
    public void updateMemberWhenGetUserInfo(BookshelfDBMP dbmp, Member member) {
        ContentValues values = getLoginMemberValues(member);
        dbmp.update("member", values, "member_id =?", new String[]{String.valueOf(member.id)});
    }

    /**
     * Marks every non-guest account logged out, while the guest row keeps its status.
     */
    public void logout(BookshelfDBMP dbmp) {
        ContentValues values = new ContentValues();
        values.put("member_login_status", 2);
        dbmp.update("member", values, "member_type <>?", new String[]{String.valueOf(2)});
    }

    /**
     * Affects only the row with memberId; an unknown id changes nothing.
     */
    public void clearMemberYue(BookshelfDBMP dbmp, int memberId) {
        ContentValues values = new ContentValues();
        values.put("member_yue", 0);
        dbmp.update("member", values, "member_id =?", new String[]{String.valueOf(memberId)});
    }
}
