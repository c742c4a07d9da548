/*
 * Mutable, serializable holder of the app's configuration: tokens, server URLs, company and app
 * identifiers, feature switches, update settings, menus, ads and assignments. Fields are filled in
 * groups by setters. The largest group goes through the private setAppInfoPartThree, fed either
 * from a server AppInfoBean or from values saved in AppPreference. Both feeders write into
 * VVPApplication.instance.appInfo, whichever AppInfo they are called on. Integer switches are read
 * through small helpers that compare them with 1, or with 1, 2 and 3 for the WeChat login mode.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable{

    /**
     * Related company, app and page ids, set by setAppInfoPartThree together with
     * appChannelStatus.
     */
    public int relOtherCompanyId;
    public int relOtherAppId;
    public int relOtherPageId;

    public String osVersion;
    public String oldVersionName;
    public String curVersionName;
    public String lastSrcVersion;
    /**
     * appToken, deviceToken and tokenTime are written together by setAppToken.
     */
    public String appToken;
    public String deviceToken;
    public String tokenTime;
    /**
     * Each of these three URLs has its own single-field setter below.
     */
    public String speedOss2Url;
    public String speedUrl;
    public String shareUrl;
    public int osId;
    public String appIdentifier;
    public String openAppId;
    /**
     * companyId, companyIdentifier and appIdentifier are set together by setAppInfoPartTwo.
     */
    public int companyId;
    public String packageName;
    public String companyIdentifier;
    // 标记应用类型
    public int appType;
    public int categoryType;
    public String coinName;
    /**
     * isRecharge and the two update version strings are refreshed on every setAppInfoPartThree
     * call.
     */
    public int isRecharge;
    public String forceUpdateVersion;
    public String suggestUpdateVersion;

    //小程序是否开启
    public int appChannelStatus;

    /**
     * Stored as given by setAppInfoPartThree; this class attaches no meaning to their values.
     */
    public int updateFlag;
    public String updateUrl;

    //学习上报是否开启
    public int learnStatus;
    //学习上报地址
    public String learnUrl;

    //作业提交是否开启(1:开启)
    public int assignmentStatus;
    //作业提交地址
    public String assignmentUrl;

    //年级是否开启(1:开启)
    public int gradeStatus;
    //学生人数是否开启(1:开启)
    public int stuNumStatus;
    //app隐私政策
    public String privacyUrl;
    //app用户协议
    public String agreementUrl;
    //app交易协议
    public String tradingUrl;
    //上报次数
    public int statPostCount;

    //搜索是否开启
    public int searchStatus;
    //搜索文本
    public String searchText;
    //底部导航栏
    public List<AppInfoBean.MenuList> menuList;
    //扫一扫开关
    public  int scanShowState;
    //消息开关
    public int msgShowState;
    //登录页开关
    public int loginPageState;

    //通用广告
    public List<AppInfoBean.AdvertisementBean> appAdList;
    //广告配置
    public AppInfoBean.AppAdvertisementTacticsBean adConfig;

    //作业
    public List<AppInfoBean.AssignmentBean> assignmentList;

    //网址打开模式是否开启
    public int webOpenStatus = 0;

    //视图打开模式地址
    public String appHtmlDomain;

    //微信登录类型开关 1.自动注册模式 2.绑定模式 3.用户决策模式
    public int wxAutoRegister;

    //是否开启用户标签 1开启
    public int sendUserTag;
    //是否是定制版 1是
    private int isBabyApp;

    /**
     * Takes deviceToken first and appToken second, the reverse of the field order above. Callers
     * must pass them in that order, and all three values are stored as given.
     */
    public void setAppToken(String deviceToken, String appToken, String tokenTime) {
        this.deviceToken = deviceToken;
        this.appToken = appToken;
        this.tokenTime = tokenTime;
    }

    public void setAppInfoSpeedOss2Url(String speedOss2Url) {
        this.speedOss2Url = speedOss2Url;
    }

    public void setAppInfoSpeedUrl(String speedUrl) {
        this.speedUrl = speedUrl;
    }

    public void setAppInfoShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * coinName is written again by setAppInfoPartThree, so whichever call runs last decides its
     * value.
     */
    public void setAppInfoPartTwo(int companyId, String companyIdentifier, String appIdentifier, String coinName) {
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.coinName = coinName;
    }

    /**
     * setAppInfoPartThree also uses this method, so every appType change goes through it.
     */
    public void setAppType(int type) {
        appType = type;
    }

    /**
     * Copies the whole group into the fields in one step. Parameters are positional and many share
     * a type, so a caller that swaps two int or two String arguments still compiles but fills the
     * wrong fields. Both callers below must keep exactly this order.
     */
    private void setAppInfoPartThree(int appType, int scanShowState, int msgShowState, int loginPageState, int categoryType,
                                    String forceUpdateVersion, String suggestUpdateVersion, int updateFlag,
                                    String updateUrl,int searchStatus,String searchText,
                                     int webOpenStatus,String appHtmlDomain, int relOtherAppId, int relOtherPageId, int appChannelStatus, int relOtherCompanyId, int wxAutoRegister, int isRecharge, String coinName,
                                     int learnStatus, String learnUrl, int assignmentStatus, String assignmentUrl, int isBabyApp, int sendUserTag, int gradeStatus, int stuNumStatus, String agreementUrl, String privacyUrl,String tradingUrl,
                                     int statPostCount) {
        this.statPostCount = statPostCount;
        this.agreementUrl = agreementUrl;
        this.privacyUrl = privacyUrl;
        this.tradingUrl = tradingUrl;
        this.gradeStatus = gradeStatus;
        this.stuNumStatus = stuNumStatus;
        this.sendUserTag = sendUserTag;
        this.isBabyApp = isBabyApp;
        this.assignmentStatus = assignmentStatus;
        this.assignmentUrl = assignmentUrl;
        this.learnStatus = learnStatus;
        this.learnUrl = learnUrl;
        this.coinName = coinName;
        this.isRecharge = isRecharge;
        setAppType(appType);
        this.wxAutoRegister = wxAutoRegister;
        this.scanShowState = scanShowState;
        this.msgShowState = msgShowState;
        this.loginPageState = loginPageState;
        this.categoryType = 2;
        this.forceUpdateVersion = forceUpdateVersion;
        this.suggestUpdateVersion = suggestUpdateVersion;
        this.updateFlag = updateFlag;
        this.updateUrl = updateUrl;
        this.searchStatus = searchStatus;
        this.searchText = searchText;
        this.webOpenStatus = webOpenStatus;
        this.appHtmlDomain = appHtmlDomain;
        this.relOtherAppId = relOtherAppId;
        this.relOtherPageId = relOtherPageId;
        this.appChannelStatus = appChannelStatus;
        this.relOtherCompanyId = relOtherCompanyId;
    }

    /**
     * wxAutoRegister selects one of three modes, so at most one of isWXAuto, isWXBind and
     * isWXUserDecide is true. Any value other than 1, 2 or 3 makes all three false.
     */
    public boolean isWXAuto() {
        return wxAutoRegister == 1;
    }

    public boolean isWXBind() {
        return wxAutoRegister == 2;
    }

    public boolean isWXUserDecide() {
        return wxAutoRegister == 3;
    }

    public void setAppInfoPartThreeFromJson(AppInfoBean jsonBean) {
        // Maps server names onto local ones by position: scanStatus to scanShowState, msgStatus to
        // msgShowState, loginPageStatus to loginPageState, learnReportStatus and learnReportUrl to
        // learnStatus and learnUrl, and studentNumStatus to stuNumStatus. The result lands on
        // VVPApplication.instance.appInfo rather than on this object, and a null appInfo there
        // throws a NullPointerException.
        VVPApplication.instance.appInfo.setAppInfoPartThree(jsonBean.appType,
                                                            jsonBean.scanStatus,
                                                            jsonBean.msgStatus,
                                                            jsonBean.loginPageStatus,
                                                            jsonBean.categoryType,
                                                            jsonBean.forceUpdateVersion,
                                                            jsonBean.suggestUpdateVersion,
                                                            jsonBean.updateFlag,
                                                            jsonBean.updateUrl,
                                                            jsonBean.searchStatus,
                                                            jsonBean.searchText,
                                                            jsonBean.webOpenStatus,
                                                            jsonBean.appHtmlDomain,
                                                            jsonBean.relOtherAppId,
                                                            jsonBean.relOtherPageId,
                                                            jsonBean.appChannelStatus,
                                                            jsonBean.relOtherCompanyId,
                                                            jsonBean.wxAutoRegister,
                                                            jsonBean.isRecharge,
                                                            jsonBean.coinName,
                                                            jsonBean.learnReportStatus,
                                                            jsonBean.learnReportUrl,
                                                            jsonBean.assignmentStatus,
                                                            jsonBean.assignmentUrl,
                                                            jsonBean.isBabyApp,
                                                            jsonBean.sendUserTag,
                                                            jsonBean.gradeStatus,
                                                            jsonBean.studentNumStatus,
                                                            jsonBean.agreementUrl,
                                                            jsonBean.privacyUrl,
                                                            jsonBean.tradingUrl,
                                                            jsonBean.statPostCount
                                                            );
    }

    /**
     * Restores the same group from saved preferences. Each value is read into a local first, then
     * passed in one call in the same argument order as the JSON path, and this also updates
     * VVPApplication.instance.appInfo. getBabyStatus supplies isBabyApp, and getLearnStatus and
     * getLearnUrl supply learnStatus and learnUrl.
     */
    public void setAppInfoPartThreeFromPrefs() {
        int appType = AppPreference.getAppType();
        int scanShowState = AppPreference.getScanShowState();
        int msgShowState = AppPreference.getMsgShowState();
        int loginPageState = AppPreference.getLoginPageState();
        int categoryType = AppPreference.getCategoryType();
        String forceUpdateVersion = AppPreference.getForceUpdateVersion();
        String suggestUpdateVersion = AppPreference.getSuggestUpdateVersion();
        int updateFlag = AppPreference.getUpdateFlag();
        String updateUrl = AppPreference.getUpdateUrl();
        int searchStatus = AppPreference.getSearchStatus();
        String searchText = AppPreference.getSearchText();
        int webOpenStatus = AppPreference.getWebOpenStatus();
        String appHtmlDomain = AppPreference.getAppDomain();
        int relOtherAppId = AppPreference.getRelOtherAppId();
        int relOtherPageId = AppPreference.getRelOtherPageId();
        int appChannelStatus = AppPreference.getAppChannelStatus();
        int relOtherCompanyId = AppPreference.getRelOtherCompanyId();
        int wxAutoRegister = AppPreference.getWXAutoRegister();
        int isRecharge = AppPreference.getRecharge();
        String coinName = AppPreference.getCoinName();
        int learnReportStatus = AppPreference.getLearnStatus();
        String learnReportUrl = AppPreference.getLearnUrl();
        int assignmentStatus = AppPreference.getAssignmentStatus();
        String assignmentUrl = AppPreference.getAssignmentUrl();
        int isBabyApp = AppPreference.getBabyStatus();
        int sendUserTag = AppPreference.getSendUserTag();
        int gradeStatus = AppPreference.getGradeStatus();
        int stuNumStatus = AppPreference.getStuNumStatus();
        String agreementUrl = AppPreference.getAgreementUrl();
        String privacyUrl = AppPreference.getPrivacyUrl();
        String tradingUrl = AppPreference.getTradingtUrl();
        int statPostCount = AppPreference.getStatPostCount();

        VVPApplication.instance.appInfo.setAppInfoPartThree(appType,
                scanShowState,
                msgShowState,
                loginPageState,
                categoryType,
                forceUpdateVersion,
                suggestUpdateVersion,
                updateFlag,
                updateUrl,
                searchStatus,
                searchText,
                webOpenStatus,
                appHtmlDomain,
                relOtherAppId,
                relOtherPageId,
                appChannelStatus,
                relOtherCompanyId,
                wxAutoRegister,
                isRecharge,
                coinName,
                learnReportStatus,
                learnReportUrl,
                assignmentStatus,
                assignmentUrl,
                isBabyApp,
                sendUserTag,
                gradeStatus,
                stuNumStatus,
                agreementUrl,
                privacyUrl,
                tradingUrl,
                statPostCount
                );
    }

    /**
     * Stores both references as passed, with no copy, so later changes to the given list show
     * through appAdList. A null argument is stored as null.
     */
    public void setAdData(List<AppInfoBean.AdvertisementBean> adList,AppInfoBean.AppAdvertisementTacticsBean adTacticsBean) {
        this.appAdList = adList;
        adConfig = adTacticsBean;
    }

    public boolean assignmentEnable() {
        // Only the exact value 1 enables assignment submission; any other value counts as off.
        return assignmentStatus == 1;
    }

    public void setAssignmentData(List<AppInfoBean.AssignmentBean> assignmentList) {
        this.assignmentList = assignmentList;
    }

    public boolean isBabyApp() {
        // The field is private, so code outside the class reads it through this method; it is true
        // only for 1.
        return isBabyApp == 1;
    }

    public boolean needSendUserTag() {
        return sendUserTag == 1;
    }

    public boolean isGradeEnable() {
        return gradeStatus == 1;
    }

    public boolean isStuNumEnable() {
        return stuNumStatus == 1;
    }

    public void setMenuListData(List<AppInfoBean.MenuList> menuListList) {
        // The given list is kept without a copy. When CommonUtil.listIsValid rejects it,
        // AppInfoBean.MenuList.getDefault takes its place.
        this.menuList = menuListList;

        if (!CommonUtil.listIsValid(this.menuList)) {
            this.menuList = AppInfoBean.MenuList.getDefault();
        }
    }
}
