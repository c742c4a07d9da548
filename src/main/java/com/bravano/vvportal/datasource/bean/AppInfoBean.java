/*
 * Holds an app-configuration response as public fields: menu entries, page tabs, update and search
 * settings, ad and assignment lists, plus the base time, status and error. Nested beans carry the
 * list items. Each nested bean has predicates that compare an int field against fixed codes, so
 * callers branch on methods rather than raw numbers. The full constructor copies each argument
 * into the same-named field, and the no-arg one leaves the fields at their defaults.
 * MenuList.getDefault builds a fallback menu from string resources and needs the application
 * instance to be set first.
 */
package com.bravano.vvportal.datasource.bean;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppInfoBean extends BaseBean {
    public List<MenuList> menuList;
    public String feedbackUrl;
    public int statPostCount;
    public String agreementUrl;
    public String privacyUrl;
    public String tradingUrl;
    public int gradeStatus;
    public int studentNumStatus;
    public int sendUserTag;
    public int isBabyApp;

    public int appId;
    public int appType;
    public int pageShowType;
    public int scanStatus;
    public int msgStatus;

    public String bgColor;
    public String loginCoverUrl;
    public int loginPageStatus;

    public int categoryType;

    public String forceUpdateVersion;
    public String suggestUpdateVersion;
    public int updateFlag;
    public String updateUrl;

    public int searchStatus;
    public String searchText;

    public int relOtherAppId;
    public int relOtherPageId;

    public int appChannelStatus;
    public int relOtherCompanyId;

    public int learnReportStatus;
    public String learnReportUrl;

    public int isRecharge;

    public List<PageBean> pageList;
    /**
     * Starts at 1 only through the no-arg constructor. The full constructor overwrites it with its
     * argument, so passing 0 there turns it off.
     */
    public int webOpenStatus = 1;//h5浏览器是否打开
    public String appHtmlDomain; //h5地址
    public int wxAutoRegister;
    public String coinName;//虚拟币名称

    public ConfigBean config;

    public AppAdvertisementTacticsBean adConfig;
    public List<AdvertisementBean> adList;

    public String assignmentUrl;
    public int assignmentStatus;
    public List<AssignmentBean> assignmentList;

    /**
     * Leaves every field at its Java default except webOpenStatus, whose initializer sets 1. All
     * lists, config and adConfig stay null until assigned.
     */
    public AppInfoBean() {
        super();
    }

    /**
     * Passes time, status and error to BaseBean and assigns every other argument to its field by
     * name. Parameter order differs from field order (menuList is the last parameter but the first
     * assignment), so positional calls must follow this signature, not the field list.
     */
    public AppInfoBean(long time, int status, JSONObject error, int appId, int appType, int pageShowType, int scanStatus, int msgStatus,
                       String bgColor, String loginCoverUrl, int loginPageStatus, int categoryType,
                       String forceUpdateVersion, String suggestUpdateVersion, int updateFlag, String updateUrl,
                       int searchStatus, String searchText, int relOtherAppId, int relOtherPageId,
                       int appChannelStatus, int relOtherCompanyId, int learnReportStatus, String learnReportUrl,
                       int isRecharge, List<PageBean> pageList, int webOpenStatus, String appHtmlDomain, int wxAutoRegister,
                       String coinName, ConfigBean config, AppAdvertisementTacticsBean adConfig, List<AdvertisementBean> adList,
                       String assignmentUrl, int assignmentStatus, List<AssignmentBean> assignmentList,
                       int isBabyApp, int sendUserTag, int gradeStatus, int studentNumStatus, String agreementUrl,
                       String privacyUrl, String tradingUrl, int statPostCount, String feedbackUrl, List<MenuList> menuList) {
        super(time, status, error);
        this.menuList = menuList;
        this.feedbackUrl = feedbackUrl;
        this.statPostCount = statPostCount;
        this.agreementUrl = agreementUrl;
        this.privacyUrl = privacyUrl;
        this.tradingUrl = tradingUrl;
        this.gradeStatus = gradeStatus;
        this.studentNumStatus = studentNumStatus;
        this.sendUserTag = sendUserTag;
        this.isBabyApp = isBabyApp;
        this.appId = appId;
        this.appType = appType;
        this.pageShowType = pageShowType;
        this.scanStatus = scanStatus;
        this.msgStatus = msgStatus;
        this.bgColor = bgColor;
        this.loginCoverUrl = loginCoverUrl;
        this.loginPageStatus = loginPageStatus;
        this.categoryType = categoryType;
        this.forceUpdateVersion = forceUpdateVersion;
        this.suggestUpdateVersion = suggestUpdateVersion;
        this.updateFlag = updateFlag;
        this.updateUrl = updateUrl;
        this.searchStatus = searchStatus;
        this.searchText = searchText;
        this.relOtherAppId = relOtherAppId;
        this.relOtherPageId = relOtherPageId;
        this.appChannelStatus = appChannelStatus;
        this.relOtherCompanyId = relOtherCompanyId;
        this.learnReportStatus = learnReportStatus;
        this.learnReportUrl = learnReportUrl;
        this.isRecharge = isRecharge;
        this.pageList = pageList;
        this.webOpenStatus = webOpenStatus;
        this.appHtmlDomain = appHtmlDomain;
        this.wxAutoRegister = wxAutoRegister;
        this.coinName = coinName;
        this.config = config;
        this.adConfig = adConfig;
        this.adList = adList;
        this.assignmentUrl = assignmentUrl;
        this.assignmentStatus = assignmentStatus;
        this.assignmentList = assignmentList;
    }

    /**
     * A tab or page entry whose predicates identify built-in pages by pageId alone. They ignore
     * pageName and the show and display fields.
     */
    public static class PageBean {
        public int pageId;
        public String pageName;
        public int pageShowType;
        public int displayStyle;

        public PageBean() {}

        public PageBean(int pageId, String pageName, int pageShowType, int displayStyle) {
            this.pageId = pageId;
            this.pageName = pageName;
            this.pageShowType = pageShowType;
            this.displayStyle = displayStyle;
        }

        /**
         * The four predicates below match ids 1, 3, 6 and 4. Any other pageId, including the
         * default 0 or an id such as 2 or 5, matches none of them.
         */
        public boolean isRecommend() {
            return pageId == 1;
        }

        public boolean isDiscovery() {
            return pageId == 3;
        }

        public boolean isBookshelf() {
            return pageId == 6;
        }

        public boolean isPersonal() {
            return pageId == 4;
        }
    }

    /**
     * A menu entry whose predicates test id against the codes in Type. The type and url fields are
     * carried along but never read by these predicates.
     */
    public static class MenuList {
        public int id;
        public String name;
        public int type;
        public String url;

        public MenuList() {
        }

        public MenuList(int id, String name, int type, String url) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.url = url;
        }

        public boolean isMessage() {
            return id == 1;
        }

        public boolean isPurchase() {
            return id == 2;
        }

        /**
         * Matches id 3, the same code as Type.RECHARGE, so the recharge entry built by getDefault
         * answers true here.
         */
        public boolean isYUE() {
            return id == 3;
        }

        public boolean isActivate() {
            return id == 4;
        }

        public boolean isPromo() {
            return id == 5;
        }

        public boolean isService() {
            return id == 6;
        }

        public boolean isCollect() {
            return id == 9;
        }

        public boolean isClassroom() {
            return id == 11;
        }

        public boolean isStudyReport() {
            return id == 12;
        }

        public boolean isStudyPoint() {
            return id == 13;
        }

        public boolean isFeedback() {
            return id == 14;
        }

        /**
         * Codes for the id field. Values 7, 8 and 10 are not defined, so an entry with one of
         * those ids makes every predicate above return false.
         */
        public abstract static class Type {
            public static final int MESSAGE = 1;
            public static final int PURCHASE = 2;
            public static final int RECHARGE = 3;
            public static final int ACTIVATE = 4;
            public static final int PROMO = 5;
            public static final int SERVICE = 6;
            public static final int COLLECT = 9;
            public static final int CLASSROOM = 11;
            public static final int STUDY_REPORT = 12;
            public static final int STUDY_POINT = 13;
            public static final int FEED_BACK = 14;
        }

        /**
         * Builds a new eleven-entry list on every call, in insertion order starting with COLLECT;
         * every entry has type 0 and a null url. It reads VVPApplication.instance, so calling it
         * before that field is set throws NullPointerException at the first getString.
         */
        public static List<MenuList> getDefault() {
            List<MenuList> menuList = new ArrayList<>();
            VVPApplication application = VVPApplication.instance;

            menuList.add(new MenuList(MenuList.Type.COLLECT, application.getString(R.string.sts_15047), 0, null));
            menuList.add(new MenuList(MenuList.Type.MESSAGE, application.getString(R.string.sts_15042), 0, null));
            menuList.add(new MenuList(MenuList.Type.SERVICE, application.getString(R.string.sts_15024), 0, null));
            // The recharge entry gets an empty name rather than a resource string, unlike the
            // other ten.
            menuList.add(new MenuList(MenuList.Type.RECHARGE, "", 0, null));
            menuList.add(new MenuList(MenuList.Type.ACTIVATE, application.getString(R.string.sts_16006), 0, null));
            menuList.add(new MenuList(MenuList.Type.PURCHASE, application.getString(R.string.sts_15044), 0, null));
            menuList.add(new MenuList(MenuList.Type.PROMO, application.getString(R.string.sts_15049), 0, null));
            menuList.add(new MenuList(MenuList.Type.STUDY_REPORT, application.getString(R.string.sts_15050), 0, null));
            menuList.add(new MenuList(MenuList.Type.STUDY_POINT, application.getString(R.string.sts_15051), 0, null));
            menuList.add(new MenuList(MenuList.Type.CLASSROOM, application.getString(R.string.my_classroom), 0, null));
            menuList.add(new MenuList(MenuList.Type.FEED_BACK, application.getString(R.string.feedback), 0, null));
            return menuList;
        }
    }

    /**
     * Implements Serializable so an ad can be written with Java serialization, which also
     * serializes its nested image bean.
     */
    public static class AdvertisementBean implements Serializable {
        public String linkUrl;
        public ImageUrlBean imageUrlBean;  // 广告图片
        public long duration;              // 广告显示时长

        public int skipStatus;
        public static final int SKIP_STATUS_SKIP = 1;

        public int linkStatus;
        public static final int LINK_STATUS_SHOW = 1;

        public int logoStatus;
        public static final int LOGO_STATUS_SHOW = 1;

        public String logoUrl;

        public int memo;

        public AdvertisementBean() {}

        public AdvertisementBean(String linkUrl, ImageUrlBean imageUrlBean, long duration, int skipStatus, int linkStatus,
                                 int logoStatus, String logoUrl, int memo) {
            this.linkUrl = linkUrl;
            this.imageUrlBean = imageUrlBean;
            this.duration = duration;
            this.skipStatus = skipStatus;
            this.linkStatus = linkStatus;
            this.logoStatus = logoStatus;
            this.logoUrl = logoUrl;
            this.memo = memo;
        }

        /**
         * Each status flag is enabled only by the exact value 1. An unset field holding 0, or any
         * other code, reads as off.
         */
        public boolean canSkip() {
            return skipStatus == SKIP_STATUS_SKIP;
        }

        public boolean showLink() {
            return linkStatus == LINK_STATUS_SHOW;
        }

        public boolean showLogo() {
            return logoStatus == LOGO_STATUS_SHOW;
        }

        /**
         * Must stay Serializable too. Otherwise serializing an AdvertisementBean whose
         * imageUrlBean is non-null throws NotSerializableException.
         */
        public static class ImageUrlBean implements Serializable {
            public String imageUrlFull;
            public String imageUrl;
            public String imageUrlPad;

            public ImageUrlBean() {}

            public ImageUrlBean(String imageUrlFull, String imageUrl, String imageUrlPad) {
                this.imageUrlFull = imageUrlFull;
                this.imageUrl = imageUrl;
                this.imageUrlPad = imageUrlPad;
            }
        }
    }

    public static class AppAdvertisementTacticsBean {
        public int bgCall;
        public int reOpen;
        public long bgDuration;

        public AppAdvertisementTacticsBean() {}

        /**
         * Stores the three values as given, with no range checks; bgDuration is a long while the
         * other two are ints.
         */
        public AppAdvertisementTacticsBean(int bgCall, int reOpen, long bgDuration) {
            this.bgCall = bgCall;
            this.reOpen = reOpen;
            this.bgDuration = bgDuration;
        }
    }

    public static class ConfigBean {
        public String speedUrl;
        public String shareUrl;
        public String speedOssUrl;

        public ConfigBean() {}

        public ConfigBean(String speedUrl, String shareUrl, String speedOssUrl) {
            this.speedUrl = speedUrl;
            this.shareUrl = shareUrl;
            this.speedOssUrl = speedOssUrl;
        }
    }

    /**
     * A task entry whose limits come from three nested beans. After the no-arg constructor,
     * limitTimeBean, finishedBpBean and limitBpBean are all null, so code that reaches into them
     * has to check for null first.
     */
    public static class AssignmentBean {
        public int id;
        public String name; // 标题
        public int action;
        public int type;
        public int cycle;

        public AssignmentLimitTimeBean limitTimeBean;
        public AssignmentFinishedBpBean finishedBpBean;
        public AssignmentLimitBpBean limitBpBean;
        public String assignmentDesc;

        public AssignmentBean() {}

        public AssignmentBean(
                int id, String name, int action, int type, int cycle,
                AssignmentLimitTimeBean limitTimeBean,
                AssignmentFinishedBpBean finishedBpBean,
                AssignmentLimitBpBean limitBpBean,
                String assignmentDesc
                ) {
            this.id = id;
            this.name = name;
            this.action = action;
            this.type = type;
            this.cycle = cycle;
            this.limitTimeBean = limitTimeBean;
            this.finishedBpBean = finishedBpBean;
            this.limitBpBean = limitBpBean;
            this.assignmentDesc = assignmentDesc;
        }

        /**
         * True only for the four VIEW_* actions (7, 9, 11, 13). For example, action 8 (OPEN_MEDIA)
         * returns false and action 9 (VIEW_MEDIA) returns true; SHARE and every OPEN_* action also
         * give false.
         */
        public boolean isTimeFreq() {
            return action == Action.VIEW_MEDIA ||
                    action == Action.VIEW_COURSE ||
                    action == Action.VIEW_COLUMN ||
                    action == Action.VIEW_BOOK;
        }

        /**
         * Cycle defines only DAILY, so any other cycle value, including 0, reads as not daily.
         */
        public boolean isDaily() {
            return cycle == Cycle.DAILY;
        }

        public abstract static class Action {
            public static final int SHARE = 1;
            public static final int OPEN_APP = 2;
            public static final int VIEW_NEWS = 3;
            public static final int COMMIT_FORM = 4;
            public static final int COMMIT_EXAM = 5;
            public static final int OPEN_BOOK = 6;
            public static final int VIEW_BOOK = 7;
            public static final int OPEN_MEDIA = 8;
            public static final int VIEW_MEDIA = 9;
            public static final int OPEN_COLUMN = 10;
            public static final int VIEW_COLUMN = 11;
            public static final int OPEN_COURSE = 12;
            public static final int VIEW_COURSE = 13;
        }

        public abstract static class Cycle {
            public static final int DAILY = 1;
        }

        /**
         * Codes for the type field. No method in this class reads them.
         */
        public abstract static class Type {
            public static final int REPEAT = 1;
            public static final int ONECE = 2;
        }

        /**
         * The start and end fields are compared with the clock in seconds, so they must hold epoch
         * seconds, not milliseconds.
         */
        public static class AssignmentLimitTimeBean {
            public int status;
            public long start;
            public long end;

            public AssignmentLimitTimeBean() {
            }

            public AssignmentLimitTimeBean(int status, long start, long end) {
                this.status = status;
                this.start = start;
                this.end = end;
            }

            /**
             * Compares status against TimeLimit.FREE (2). Status 1 (LIMIT) and an unset 0 both
             * give false.
             */
            public boolean isTimeFree() {
                return status == TimeLimit.FREE;
            }

            public abstract static class TimeLimit {
                public static final int LIMIT = 1;
                public static final int FREE = 2;
            }

            /**
             * Checks only the time window and never looks at status. Dividing by 1000 turns the
             * millisecond clock into whole seconds. Both bounds are inclusive: with start 100 and
             * end 200, a current time of 100 or 200 passes and 201 fails. A negative bound or an
             * end before start always gives false. A default bean with start and end 0 fails for
             * any time after the epoch.
             */
            public boolean canDo() {
                long currentTime = System.currentTimeMillis()/1000;

                return start >= 0 &&
                        end >= 0 &&
                        end >= start &&
                        currentTime >= start &&
                        currentTime <= end;
            }
        }

        public static class AssignmentFinishedBpBean {
            public int bp;
            public int freq;

            public AssignmentFinishedBpBean() {
            }

            public AssignmentFinishedBpBean(int bp, int freq) {
                this.bp = bp;
                this.freq = freq;
            }
        }

        public static class AssignmentLimitBpBean {
            public int status;
            public int limit;

            public AssignmentLimitBpBean() {
            }

            public AssignmentLimitBpBean(int status, int limit) {
                this.status = status;
                this.limit = limit;
            }

            /**
             * Status 1 means limited. Status 2 (BpLimit.FREE) and an unset 0 both give false.
             */
            public boolean isLimit() {
                return status == BpLimit.LIMIT;
            }

            public abstract static class BpLimit {
                public static final int LIMIT = 1;
                public static final int FREE = 2;
            }
        }
    }
}
