/*
 * Persists theme settings in a private SharedPreferences file: a page name for each bookshelf, and
 * a background color and login cover URL that are also pushed into the application's appTheme.
 * upgradePageName moves the per-bookshelf page names into the database and deletes them from the
 * file. The two setAppThemePartTwo methods either restore the saved color and URL or save new
 * ones, and both then hand the values to appTheme.setAppThemePartTwo.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.SeriesChannelNameDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;

import java.util.Map;

public final class ThemePreference {
    private static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal.theme", Context.MODE_PRIVATE);

    private static final String PAGE_NAME = "page_name";

    public static void setPageName(String pageName, int bookshelfId) {
        // The key is PAGE_NAME followed by the id, so bookshelf 12 is stored under "page_name12";
        // upgradePageName depends on this form.
        prefs.edit().putString(PAGE_NAME + bookshelfId, pageName).apply();
    }

    public static String getPageName(int bookshelfId) {
        return prefs.getString(PAGE_NAME + bookshelfId, "");
    }

    /**
     * 刷新到数据库, 然后删除SharedPreferences
     */
    public static void upgradePageName(BookshelfDBMP mp, int userId) {
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key = entry.getKey();

            // Only page-name entries are moved; the color and URL keys in the same file don't
            // share the prefix and stay where they are.
            if (key.startsWith(PAGE_NAME)) {
                // key
                String bookshelfIdKey = key.substring(PAGE_NAME.length());
                // For "page_name12" the suffix "12" gives bookshelf 12; a suffix that isn't a
                // number makes parseInt throw NumberFormatException, which ends the loop.
                int bookshelfId = Integer.parseInt(bookshelfIdKey);

                // value
                String pn = entry.getValue().toString();

                // 更新
                SeriesChannelNameDAO.insertOrUpdateSeriesChannelName(mp, bookshelfId, userId, pn);

                // 删除
                prefs.edit().remove(key).apply();
            }
        }
    }

    private static final String BG_COLOR = "bg_color";
    private static final String LOGIN_COVER_URL = "login_cover_url";

    private static void setLoginCoverUrl(String loginCoverUrl) {
        prefs.edit().putString(LOGIN_COVER_URL, loginCoverUrl).apply();
    }

    private static String getLoginCoverUrl() {
        return prefs.getString(LOGIN_COVER_URL, "");
    }

    private static void setBgColor(int bgColor) {
        prefs.edit().putInt(BG_COLOR, bgColor).apply();
    }

    private static int getBgColor() {
        // Falls back to the bg_main resource color until a color has been saved.
        return prefs.getInt(BG_COLOR, VVPApplication.instance.getResources().getColor(R.color.bg_main));
    }

    /**
     * Restores the last saved color and cover URL into appTheme without writing anything.
     */
    public static void setAppThemePartTwoFromPrefs() {
        int bgColor = getBgColor();
        String loginCoverURL = getLoginCoverUrl();
        VVPApplication.instance.appTheme.setAppThemePartTwo(bgColor, loginCoverURL);
    }

    /**
     * Saves both values before applying them, so a later setAppThemePartTwoFromPrefs produces the
     * same theme.
     */
    public static void setAppThemePartTwoFromJson(int bgColor, String loginCoverURL) {
        setBgColor(bgColor);
        setLoginCoverUrl(loginCoverURL);
        VVPApplication.instance.appTheme.setAppThemePartTwo(bgColor, loginCoverURL);
    }

}
