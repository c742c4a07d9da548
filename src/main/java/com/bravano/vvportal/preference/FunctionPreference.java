/*
 * Stores feature and ad settings as typed values in one private SharedPreferences file, through
 * static getters and setters that share the prefs field. Keys are short numeric strings. Each
 * setter writes with apply(), so the new value can be read right away in memory while the disk
 * write happens later. Each getter supplies its own default when nothing has been saved yet: -1
 * for the baby series ids, 100 for the static count, false for the ad flag, and 0 for the ad
 * index, time, flags and duration.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;

public class FunctionPreference {

    /**
     * Opened once when the class loads, so VVPApplication.instance must already be set before any
     * method here is first called.
     */
    private static final SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal.function", Context.MODE_PRIVATE);

    /**
     * Every key must stay distinct within this file; changing a key leaves the value saved under
     * the old one unread.
     */
    private static final String SPECIAL_COLUMN_ORDER                = "1";      // demo版,demo展示栏目的次序
    private static final String APP_AD_INDEX                        = "2";      // 上次展示广告的索引
    private static final String APP_AD_TIME                         = "3";      // 上次的展示时间
    private static final String APP_AD_RE_OPEN                      = "4";      // 播放APP广告时，app是否重开结束广告
    private static final String APP_AD_BG_CALL                      = "5";      // 播放父母设置的广告时是否允许打电话
    private static final String APP_AD_BG_DURATION                  = "6";      // 播放父母设置广告时应用进入后台时长（秒）
    private static final String AD_ALWAYS_SHOW                      = "7";      // 广告是否灰度
    private static final String STATIC_COUNT                        = "8";      // 静态页面重新下载的周期
    private static final String BABY_ABILITY_ID                     = "9";
    private static final String BABY_ABILITY_IDF                    = "10";
    private static final String BABY_GROW_ID                        = "11";
    private static final String BABY_GROW_IDF                       = "12";

    /**
     * 设置宝宝趣学堂 每一个tab栏目保存的信息
     * id、identify
     */
    public static void setBabySeriesData(int abilityId, String abilityIdf, int growId, String growIdf) {
        // All four values go through one editor and one apply(), so the ability pair and the
        // growth pair are written together, not one by one.
        prefs.edit()
                .putInt(BABY_ABILITY_ID, abilityId)
                .putString(BABY_ABILITY_IDF, abilityIdf)
                .putInt(BABY_GROW_ID, growId)
                .putString(BABY_GROW_IDF, growIdf)
                .apply();
    }

    /**
     * 获取宝宝趣能力类的栏目id、identify
     */
    public static Pair<Integer, String> getBabyAbilitySeriesData() {
        // With nothing saved yet, the id comes back as -1, which callers can test before using the
        // pair.
        return new Pair<>(
                prefs.getInt(BABY_ABILITY_ID, -1),
                prefs.getString(BABY_ABILITY_IDF, "")
        );
    }

    /**
     * 获取宝宝趣生长类的栏目id、identify
     */
    public static Pair<Integer, String> getBabyGrowthSeriesData() {
        return new Pair<>(
                prefs.getInt(BABY_GROW_ID, -1),
                prefs.getString(BABY_GROW_IDF, "")
        );
    }

    /**
     * 设置静态页面重新下载的周期
     */
    public static void setStaticCount(int count) {
        prefs.edit().putInt(STATIC_COUNT, count).apply();
    }

    /**
     * 获取静态页面重新下载的周期
     */
    public static int getStaticCount() {
        // Falls back to 100 until setStaticCount has stored a value.
        return prefs.getInt(STATIC_COUNT, 100);
    }

    /**
     * 设置广告是否灰度
     * @param adAlwaysShow  是否灰度
     */
    public static void setAdAlwaysShow(boolean adAlwaysShow) {
        prefs.edit().putBoolean(AD_ALWAYS_SHOW, adAlwaysShow).apply();
    }

    /**
     * 获取广告是否灰度
     */
    public static boolean getAdAlwaysShow() {
        return prefs.getBoolean(AD_ALWAYS_SHOW, false);
    }

    /**
     * 设置app当前展示的广告的广告索引position
     */
    public static void setAppAdIndex(int index) {
        prefs.edit().putInt(APP_AD_INDEX, index).apply();
    }

    /**
     * 设置app当前展示广告的时间
     */
    public static void setAppAdTime(long time) {
        prefs.edit().putLong(APP_AD_TIME, time).apply();
    }

    /**
     * 获取上次展示的广告在列表中的索引
     */
    public static int getAppAdIndex() {
        // Returns 0 before any index was stored, so an unset index cannot be told apart from a
        // stored 0.
        return prefs.getInt(APP_AD_INDEX, 0);
    }

    /**
     * 获取上次展示广告的时间
     */
    public static long getAppAdTime() {
        // Gives 0 until setAppAdTime runs; the unit is whatever the caller stored.
        return prefs.getLong(APP_AD_TIME, 0);
    }

    /**
     * 设置打开app时，如果有APP广告在播放,是否重启(默认0 不重启,1重启)
     */
    public static void setAppAdReOpen(int isReOpen) {
        prefs.edit().putInt(APP_AD_RE_OPEN, isReOpen).apply();
    }

    /**
     * 设置APP广告在播放过程中，打电话时是否继续播放(默认0 不播放,1播放)
     */
    public static void setAppAdBgCall(int isBgCall) {
        prefs.edit().putInt(APP_AD_BG_CALL, isBgCall).apply();
    }

    /**
     * Stores the background duration as a long; getAppBgDuration returns 0 until this has been
     * called.
     */
    public static void setAppBgDuration(long duration) {
        prefs.edit().putLong(APP_AD_BG_DURATION, duration).apply();
    }

    /**
     * 获取打开app时，如果有APP广告在播放,是否重启(默认0 不重启,1重启)
     */
    public static int getAppAdReOpen() {
        return prefs.getInt(APP_AD_RE_OPEN, 0);
    }

    /**
     * 获取APP广告在播放过程中，打电话时是否继续播放(默认0 不播放,1播放)
     */
    public static int getAppAdBgCall() {
        return prefs.getInt(APP_AD_BG_CALL, 0);
    }

    public static long getAppBgDuration() {
        return prefs.getLong(APP_AD_BG_DURATION, 0);
    }
}
