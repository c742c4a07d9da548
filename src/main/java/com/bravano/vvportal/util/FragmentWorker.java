/*
 * Opens full-screen fragments on top of a container by adding them, not replacing, into the view
 * whose id is passed in. Each add is pushed onto the back stack, so a back press or a pop removes
 * it and reveals what lay underneath. Every opener starts from one of the animation helpers near
 * the end, which set the animations before any add is queued, and every opener ends with
 * commitAllowingStateLoss. Detail screens get a fresh tag built from a prefix and the current
 * time, and that tag is returned so several copies can stack; single-instance screens use a fixed
 * or caller-given tag and are skipped if already present. resetFragmentListener later finds
 * fragments by those tags and hands them new callback objects.
 */
package com.bravano.vvportal.util;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.R;
import com.bravano.vvportal.baby.BabyInfoChangeFragment;
import com.bravano.vvportal.course.event.CourseContentEvent;
import com.bravano.vvportal.course.ui.CourseContentFragment;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.fragment.AboutUsFragment;
import com.bravano.vvportal.fragment.ActivateFragment;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.CategoryFragment;
import com.bravano.vvportal.fragment.ClassroomFragment;
import com.bravano.vvportal.fragment.EditInfoFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.MoreFragment;
import com.bravano.vvportal.fragment.PurchaseFragment;
import com.bravano.vvportal.fragment.SearchFragment;
import com.bravano.vvportal.fragment.SeriesChannelFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.SeriesMoreBtnFragment;
import com.bravano.vvportal.fragment.ServiceFragment;
import com.bravano.vvportal.fragment.SettingFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.WebUrlFragment;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.RechargeFragment;

import java.util.ArrayList;

/**
 * Holds only static helpers and no fields, so all state lives in the FragmentManager passed in and
 * in the tags the callers keep.
 */
public class FragmentWorker {

    /**
     * Adds the recharge screen under the fixed tag FRAG_RECHARGE only when the manager has no
     * fragment with that tag, so repeated calls while it is showing change nothing and the
     * transaction begun above is left uncommitted.
     */
    public static void showRechargeFragment(FragmentManager fragmentManager, int containerId) {
        FragmentTransaction transaction = FragmentWorker.getTransactionWithAnimAlpha(fragmentManager);
        RechargeFragment fragment = (RechargeFragment) fragmentManager.findFragmentByTag("FRAG_RECHARGE");
        if (null == fragment) {
            fragment = RechargeFragment.newInstance();
            // A null back stack name means the entry can only be popped by position, as
            // hideRechargeFragment and popBackStackByManager do, not by name.
            transaction.addToBackStack(null);
            transaction.add(containerId, fragment, "FRAG_RECHARGE");
            // commitAllowingStateLoss lets the add proceed even after the host has saved its
            // state; the cost is that the change is missing from that saved state and can be lost
            // if the host is recreated. The commit is also asynchronous, so findFragmentByTag sees
            // the new fragment only once the manager has executed it.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The pop is positional: it removes whatever entry sits on top, so callers rely on the
     * recharge screen being the last entry added when this runs.
     */
    public static void hideRechargeFragment(FragmentManager fragmentManager) {
        RechargeFragment fragment = (RechargeFragment) fragmentManager.findFragmentByTag("FRAG_RECHARGE");
        if (null != fragment) {
            // popBackStackImmediate executes pending transactions and then the pop synchronously,
            // so the fragment is gone from the manager when this returns.
            fragmentManager.popBackStackImmediate();
        }
    }

    //返回FragmentTag
    public static String addCategoryFrag(FragmentManager fm, int recId, Category category, FragReturnClickListener fragReturnClickListener,
                                         ChannelClickListener channelClickListener, StoreOpenSearchListener storeOpenSearchListener, Channel parentChannel) {
        // The tag is the prefix plus the current milliseconds, e.g. a clock reading of 12345 gives
        // FRAG_CATEGORY_DETAIL12345. The same tagTime goes into newInstance, so the fragment
        // receives the number that ends its own tag.
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_CATEGORY_DETAIL" + tagTime;
        CategoryFragment fragment = CategoryFragment.newInstance(category, tagTime, parentChannel);
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        // Listeners are handed to the instance directly rather than through newInstance, and
        // resetFragmentListener can hand over replacements later by looking the fragment up with
        // the returned tag.
        fragment.setFragClickListeners(channelClickListener, fragReturnClickListener, storeOpenSearchListener);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        // The caller keeps this tag to find the fragment again or to include it in the list passed
        // to resetFragmentListener.
        return fragmentTag;
    }

    /**
     * Follows the same timestamp-tag flow as addCategoryFrag; the generated tag is passed into the
     * fragment as well as used for the add, so the search screen receives both its tagTime and its
     * full tag string.
     */
    public static String addSearchFrag(FragmentManager fm, String keyWord, int recId, StoreOpenBookDetailListener storeOpenBookDetailListener, int type) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_SEARCH" + tagTime;
        // type and keyWord are forwarded unchanged; only the book detail listener is attached,
        // matching the SearchFragment branch of resetFragmentListener.
        SearchFragment searchFragment = SearchFragment.newInstance(keyWord, tagTime, fragmentTag, type);
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        searchFragment.setFragClickListeners(storeOpenBookDetailListener);
        transaction.addToBackStack(null);
        transaction.add(recId, searchFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * The listener order here is search, book detail, more, return, and the BookDetailFragment
     * branch of resetFragmentListener repeats exactly that order.
     */
    public static String addBookDetailFragment(FragmentManager fm, int type, int bookId, String bookName, String coverUrl, int recId, StoreOpenSearchListener storeOpenSearchListener,
                                               StoreOpenBookDetailListener storeOpenBookDetailListener, StoreOpenMoreListener storeOpenMoreListener, FragReturnClickListener fragReturnClickListener) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_BOOK_DETAIL" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        BookDetailFragment bookDetailFragment = BookDetailFragment.newInstance(type, bookId, bookName, coverUrl, tagTime);
        bookDetailFragment.setFragClickListeners(storeOpenSearchListener, storeOpenBookDetailListener, storeOpenMoreListener, fragReturnClickListener);
        transaction.addToBackStack(null);
        transaction.add(recId, bookDetailFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * Follows the same flow and listener order as addBookDetailFragment but with the
     * FRAG_COURSE_DETAIL prefix. resetFragmentListener has no branch for CourseDetailFragment, so
     * the listeners set here are never reassigned there.
     */
    public static String addCourseDetailFragment(FragmentManager fm, int type, int bookId, String bookName, String coverUrl, int recId, StoreOpenSearchListener storeOpenSearchListener,
                                               StoreOpenBookDetailListener storeOpenBookDetailListener, StoreOpenMoreListener storeOpenMoreListener, FragReturnClickListener fragReturnClickListener) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_COURSE_DETAIL" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        CourseDetailFragment fragment = CourseDetailFragment.newInstance(type, bookId, bookName, coverUrl, tagTime);
        fragment.setFragClickListeners(storeOpenSearchListener, storeOpenBookDetailListener, storeOpenMoreListener, fragReturnClickListener);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * No listeners are attached, and the fragment is given only the book and index, not the
     * tagTime, although the timestamp tag is still built and returned.
     */
    public static String addCourseContentFragment(FragmentManager fm , Book book , int recId , int index) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_COURSE_CONTENT" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        CourseContentFragment courseContentFragment = CourseContentFragment.newInstance(book,index);
        transaction.addToBackStack(null);
        transaction.add(recId, courseContentFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * event must be non-null, since its item, unitIndex and lessonIndex fields are read directly
     * to seed the fragment.
     */
    public static String addCourseSelectFragment(FragmentManager fm , Book book , int recId , CourseContentEvent event ) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_COURSE_CARD" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        CourseSelectFragment courseSelectFragment = CourseSelectFragment.newInstance(book, event.item, event.unitIndex, event.lessonIndex);
        transaction.addToBackStack(null);
        transaction.add(recId, courseSelectFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * isEn and isSpecial are forwarded unchanged with the tagTime. No listeners are attached, and
     * resetFragmentListener has no branch for this type.
     */
    public static String addSpecialDetailFragment(FragmentManager fm, int type, int bookId, String bookName, String coverUrl, int recId, boolean isEn,boolean isSpecial) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_SPECIAL_DETAIL" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        SpecialDetailFragment bookDetailFragment = SpecialDetailFragment.newInstance(type, bookId, bookName, coverUrl, tagTime, isEn,isSpecial);
        transaction.addToBackStack(null);
        transaction.add(recId, bookDetailFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * The listener order is book detail, search, return, unlike the search-first order of
     * addBookDetailFragment; the SeriesDetailFragment branch of resetFragmentListener uses this
     * same order.
     */
    public static String addSeriesDetailFragment(FragmentManager fm, int order, String seriesName, int seriesId, String seriesCode, String coverUrl, int recId, StoreOpenBookDetailListener storeOpenBookDetailListener,
                                                 StoreOpenSearchListener storeOpenSearchListener, FragReturnClickListener fragReturnClickListener) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_SERIES_DETAIL" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        SeriesDetailFragment fragment = SeriesDetailFragment.newInstance(order, seriesName, seriesId, seriesCode, coverUrl, tagTime);
        fragment.setFragClickListeners(storeOpenBookDetailListener, storeOpenSearchListener, fragReturnClickListener);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * All scalar arguments, tagTime and channel go into newInstance unchanged. Listeners are set
     * as search, book detail, return, the same order the MoreFragment branch of
     * resetFragmentListener uses.
     */
    public static String addMoreFragment(FragmentManager fm, int moreType, String title, int moreColumnId, String courseIdStr, int courseName, String moreColumnName, int recId,
                                         StoreOpenBookDetailListener storeOpenBookDetailListener, StoreOpenSearchListener storeOpenSearchListener, FragReturnClickListener fragReturnClickListener,
                                         Channel channel) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_MORE_BOOK" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        MoreFragment fragment = MoreFragment.newInstance(moreType, title, moreColumnId, courseIdStr, courseName, moreColumnName, tagTime, channel);
        fragment.setFragClickListeners(storeOpenSearchListener, storeOpenBookDetailListener, fragReturnClickListener);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * Uses the FRAG_MORE_COLUMN prefix with tagTime, secondaryChannel and isEn. No listeners are
     * attached, and resetFragmentListener has no branch for SeriesMoreBtnFragment.
     */
    public static String addSeriesMoreFragment(FragmentManager fm, int recId, Channel secondaryChannel, boolean isEn) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_MORE_COLUMN" + tagTime;
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
        SeriesMoreBtnFragment fragment = SeriesMoreBtnFragment.newInstance(tagTime, secondaryChannel, isEn);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * Single-instance screen: while a fragment with the fixed tag FRAG_WEB_URL_DETAIL exists, no
     * new one is added, and the channel, series, fromFavorite and listeners passed in are ignored.
     * The fixed tag is returned either way.
     */
    public static String addWebUrlFrag(FragmentManager fm, int recId, FragReturnClickListener fragReturnClickListener, BannerNewsClickListener bannerNewsClickListener,
                                       Channel channel, Series series, boolean fromFavorite) {
        // The cast assumes nothing other than a WebUrlFragment was ever added under this tag; any
        // other type there would throw ClassCastException.
        WebUrlFragment fragment = (WebUrlFragment) fm.findFragmentByTag("FRAG_WEB_URL_DETAIL");
        if (null == fragment) {
            //实例化
            fragment = WebUrlFragment.newInstance(channel, series, fromFavorite);
            //赋值点击监听器
            fragment.setFragClickListeners(fragReturnClickListener, bannerNewsClickListener);
            //显示
            FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
            transaction.addToBackStack(null);
            transaction.add(recId, fragment, "FRAG_WEB_URL_DETAIL");
            transaction.commitAllowingStateLoss();
        }
        return "FRAG_WEB_URL_DETAIL";
    }

    /**
     * Single-instance under the fixed tag FRAG_INDEPENDENT_MESSAGE. It builds the message screen
     * with newInstance(true, false), whereas showMessageFrag passes false and isEn. Both create
     * the same class, so the MessageFragment branch of resetFragmentListener covers either one if
     * its tag is in the list.
     */
    public static String addIndependentMsgFragment(FragmentManager fm, int recId, FragReturnClickListener fragReturnClickListener) {
        MessageFragment fragment = (MessageFragment) fm.findFragmentByTag("FRAG_INDEPENDENT_MESSAGE");
        if (null == fragment) {
            //实例化
            fragment = MessageFragment.newInstance(true, false);
            //赋值点击监听器
            fragment.setFragClickListeners(fragReturnClickListener);
            //显示
            FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
            transaction.addToBackStack(null);
            transaction.add(recId, fragment, "FRAG_INDEPENDENT_MESSAGE");
            transaction.commitAllowingStateLoss();
        }
        return "FRAG_INDEPENDENT_MESSAGE";
    }

    /**
     * Single-instance under the fixed tag FRAG_INDEPENDENT_ACTIVATE with newInstance(true);
     * showActivateFrag builds the same class with false under a caller tag. An existing fragment
     * with this tag keeps its old listener.
     */
    public static String addIndependentActivateFrag(FragmentManager fm, int recId, FragReturnClickListener fragReturnClickListener) {
        ActivateFragment fragment = (ActivateFragment) fm.findFragmentByTag("FRAG_INDEPENDENT_ACTIVATE");
        if (null == fragment) {
            //实例化
            fragment = ActivateFragment.newInstance(true);
            //赋值点击监听器
            fragment.setFragClickListeners(fragReturnClickListener);
            //显示
            FragmentTransaction transaction = getTransactionWithAnimAlpha(fm);
            transaction.addToBackStack(null);
            transaction.add(recId, fragment, "FRAG_INDEPENDENT_ACTIVATE");
            transaction.commitAllowingStateLoss();
        }
        return "FRAG_INDEPENDENT_ACTIVATE";
    }

    /**
     * Only this opener lets the caller pick the animation: needAnim true gives the right-slide set
     * and false the alpha fade. Either way the transaction is ready before the add, and the tag
     * uses the FRAG_SECONDARY_CHANNEL prefix.
     */
    public static String addSeriesChannelFragment(FragmentManager fm, int activityTypeId, int seriesDetailId, int parentChannelId, int recId, FragReturnClickListener fragReturnClickListener,
                                                  ChannelClickListener channelClickListener, StoreOpenMoreListener storeOpenMoreListener, BannerSliderItemClickListener bannerSliderItemClickListener,
                                                  BannerNewsClickListener bannerNewsClickListener, SeriesChannelFragment.SeriesChannelListener seriesChannelListener,
                                                  CategoryClickListener categoryClickListener, boolean needAnim, int seriesName) {
        long tagTime = System.currentTimeMillis();
        String fragmentTag = "FRAG_SECONDARY_CHANNEL" + tagTime;
        FragmentTransaction transaction;
        if (needAnim) {
            transaction = getTransactionWithAnimRightSlide(fm);
        } else {
            transaction = getTransactionWithAnimAlpha(fm);
        }
        SeriesChannelFragment fragment = SeriesChannelFragment.newInstance(tagTime, activityTypeId, seriesDetailId, parentChannelId, seriesName);
        // Seven listeners are passed in this fixed order, and the SeriesChannelFragment branch of
        // resetFragmentListener passes them in the same order.
        fragment.setFragClickListeners(fragReturnClickListener, channelClickListener, storeOpenMoreListener, bannerSliderItemClickListener, seriesChannelListener,
                bannerNewsClickListener, categoryClickListener);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragmentTag;
    }

    /**
     * 重设所有Fragment上的监听器
     */
    public static void resetFragmentListener(FragmentManager fragManager, ArrayList<String> tags,
                                             StoreOpenSearchListener storeOpenSearchListener, StoreOpenMoreListener storeOpenMoreListener,
                                             StoreOpenBookDetailListener storeOpenBookDetailListener, FragReturnClickListener fragReturnClickListener,
                                             ChannelClickListener channelClickListener, BannerSliderItemClickListener bannerSliderItemClickListener,
                                             BannerNewsClickListener bannerNewsClickListener, SeriesChannelFragment.SeriesChannelListener seriesChannelListener,
                                             CategoryClickListener categoryClickListener) {
        // Walks the tags in list order and skips null or empty strings (TextUtils.isEmpty covers
        // both) as well as tags the manager cannot resolve. Each found fragment gets the listeners
        // that match its own setFragClickListeners signature. len is read once, so the list must
        // not shrink during the call.
        int i = 0, len = tags.size();
        while (i < len) {
            String tagNow = tags.get(i);
            if (!TextUtils.isEmpty(tagNow)) {
                Fragment fragment = fragManager.findFragmentByTag(tagNow);
                if (fragment != null) {
                    // The else-if chain means a fragment receives at most one set of listeners.
                    // Types with no branch, such as the purchase, setting, course or special
                    // detail screens, are left untouched.
                    if (fragment instanceof MoreFragment) {
                        ((MoreFragment) fragment).setFragClickListeners(storeOpenSearchListener, storeOpenBookDetailListener, fragReturnClickListener);
                    } else if (fragment instanceof SeriesDetailFragment) {
                        ((SeriesDetailFragment) fragment).setFragClickListeners(storeOpenBookDetailListener, storeOpenSearchListener, fragReturnClickListener);
                    } else if (fragment instanceof BookDetailFragment) {
                        ((BookDetailFragment) fragment).setFragClickListeners(storeOpenSearchListener, storeOpenBookDetailListener, storeOpenMoreListener, fragReturnClickListener);
                    } else if (fragment instanceof SearchFragment) {
                        ((SearchFragment) fragment).setFragClickListeners(storeOpenBookDetailListener);
                    } else if (fragment instanceof MessageFragment) {
                        ((MessageFragment) fragment).setFragClickListeners(fragReturnClickListener);
                    } else if (fragment instanceof CategoryFragment) {
                        ((CategoryFragment) fragment).setFragClickListeners(channelClickListener, fragReturnClickListener, storeOpenSearchListener);
                    } else if (fragment instanceof SeriesChannelFragment) {
                        ((SeriesChannelFragment) fragment).setFragClickListeners(fragReturnClickListener, channelClickListener, storeOpenMoreListener, bannerSliderItemClickListener,
                                seriesChannelListener, bannerNewsClickListener, categoryClickListener);
                    } else if (fragment instanceof ActivateFragment) {
                        ((ActivateFragment) fragment).setFragClickListeners(fragReturnClickListener);
                    } else if (fragment instanceof WebUrlFragment) {
                        ((WebUrlFragment) fragment).setFragClickListeners(fragReturnClickListener, bannerNewsClickListener);
                    }
                }
            }
            // The index advances whether or not the tag matched, so an unresolved tag only skips
            // that one entry.
            ++i;
        }
    }

    /**
     * The caller supplies the tag, so there is one purchase screen per tag. If a fragment already
     * exists under fragTag, the call does nothing and the new listener is not applied. The tag
     * must not be shared with another fragment class, or the cast throws ClassCastException.
     */
    public static void showPurchaseFrag(FragmentManager fragManager, String fragTag,
                                        boolean isEn, FragReturnClickListener fragReturnClickListener, int recId) {
        PurchaseFragment purchaseFragment = (PurchaseFragment) fragManager.findFragmentByTag(fragTag);
        if (null == purchaseFragment) {
            purchaseFragment = PurchaseFragment.newInstance(isEn);
            purchaseFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, purchaseFragment, fragTag, recId);
        }
    }

    /**
     * Same per-tag single-instance rule as showPurchaseFrag. It builds the message screen with
     * false and isEn, unlike the true, false variant in addIndependentMsgFragment.
     */
    public static void showMessageFrag(FragmentManager fragManager, String fragTag,
                                       boolean isEn, FragReturnClickListener fragReturnClickListener, int recId) {
        MessageFragment messageFragment = (MessageFragment) fragManager.findFragmentByTag(fragTag);
        if (null == messageFragment) {
            messageFragment = MessageFragment.newInstance(false, isEn);
            messageFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, messageFragment, fragTag, recId);
        }
    }

    /**
     * Both the setting button listener and the return listener are set before the commit. Only the
     * return listener can later be refreshed, and only through paths outside
     * resetFragmentListener, which has no SettingFragment branch.
     */
    public static void showSettingFrag(FragmentManager fragManager, String fragTag,
                                       SettingFragment.OnSettingBtnClickListener onSettingBtnClickListener,
                                       FragReturnClickListener fragReturnClickListener, int recId) {
        SettingFragment settingFragment = (SettingFragment) fragManager.findFragmentByTag(fragTag);
        if (null == settingFragment) {
            settingFragment = SettingFragment.newInstance();
            settingFragment.setOnSettingBtnClickListener(onSettingBtnClickListener);
            settingFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, settingFragment, fragTag, recId);
        }
    }

    /**
     * Mirrors showSettingFrag: it sets the edit button listener and the return listener on a new
     * instance, or does nothing if fragTag already resolves.
     */
    public static void showEditInfoFrag(FragmentManager fragManager, String fragTag,
                                        EditInfoFragment.OnEditInfoBtnClickListener onEditInfoBtnClickListener,
                                        FragReturnClickListener fragReturnClickListener, int recId) {
        EditInfoFragment editInfoFragment = (EditInfoFragment) fragManager.findFragmentByTag(fragTag);
        if (null == editInfoFragment) {
            editInfoFragment = EditInfoFragment.newInstance();
            editInfoFragment.setOnEditInfoBtnClickListener(onEditInfoBtnClickListener);
            editInfoFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, editInfoFragment, fragTag, recId);
        }
    }

    /**
     * No listener is attached; type is forwarded to newInstance. An existing fragment under
     * fragTag keeps its original type even if a different one is passed now.
     */
    public static void showAgreementFrag(FragmentManager fragManager, String fragTag, int recId, int type) {
        AgreementFragment agreementFragment = (AgreementFragment) fragManager.findFragmentByTag(fragTag);
        if (null == agreementFragment) {
            agreementFragment = AgreementFragment.newInstance(type);
            commitPersonalFragment(fragManager, agreementFragment, fragTag, recId);
        }
    }

    /**
     * Same per-tag single-instance flow with one return listener, committed through
     * commitPersonalFragment.
     */
    public static void showAboutUsFrag(FragmentManager fragManager, String fragTag,
                                       FragReturnClickListener fragReturnClickListener, int recId) {
        AboutUsFragment aboutUsFragment = (AboutUsFragment) fragManager.findFragmentByTag(fragTag);
        if (null == aboutUsFragment) {
            aboutUsFragment = AboutUsFragment.newInstance();
            aboutUsFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, aboutUsFragment, fragTag, recId);
        }
    }

    /**
     * Same per-tag single-instance flow as showAboutUsFrag, for the service screen.
     */
    public static void showServiceFrag(FragmentManager fragManager, String fragTag,
                                       FragReturnClickListener fragReturnClickListener, int recId) {
        ServiceFragment serviceFragment = (ServiceFragment) fragManager.findFragmentByTag(fragTag);
        if (null == serviceFragment) {
            serviceFragment = ServiceFragment.newInstance();
            serviceFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, serviceFragment, fragTag, recId);
        }
    }

    /**
     * Builds the activate screen with newInstance(false), unlike addIndependentActivateFrag, which
     * passes true under its fixed tag. Because the tags differ, both can exist at once.
     */
    public static void showActivateFrag(FragmentManager fragManager, String fragTag,
                                        FragReturnClickListener fragReturnClickListener, int recId) {
        ActivateFragment activateFragment = (ActivateFragment) fragManager.findFragmentByTag(fragTag);
        if (null == activateFragment) {
            activateFragment = ActivateFragment.newInstance(false);
            activateFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, activateFragment, fragTag, recId);
        }
    }

    /**
     * Same per-tag single-instance flow with a single return listener.
     */
    public static void showFavoriteFrag(FragmentManager fragManager, String fragTag,
                                        FragReturnClickListener fragReturnClickListener, int recId) {
        FavoriteFragment favoriteFragment = (FavoriteFragment) fragManager.findFragmentByTag(fragTag);
        if (null == favoriteFragment) {
            favoriteFragment = FavoriteFragment.newInstance();
            favoriteFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, favoriteFragment, fragTag, recId);
        }
    }

    /**
     * Same per-tag single-instance flow with a single return listener.
     */
    public static void showPromoFrag(FragmentManager fragManager, String fragTag,
                                     FragReturnClickListener fragReturnClickListener, int recId) {
        PromoFragment promoFragment = (PromoFragment) fragManager.findFragmentByTag(fragTag);
        if (null == promoFragment) {
            promoFragment = PromoFragment.newInstance();
            promoFragment.setFragClickListeners(fragReturnClickListener);
            commitPersonalFragment(fragManager, promoFragment, fragTag, recId);
        }
    }

    /**
     * No listener is attached. An existing fragment under fragTag makes the call a no-op.
     */
    public static void showBabyInfoFrag(FragmentManager fragManager, String fragTag, int recId) {
        BabyInfoChangeFragment fragment = (BabyInfoChangeFragment) fragManager.findFragmentByTag(fragTag);
        if (null == fragment) {
            fragment = BabyInfoChangeFragment.newInstance();
            commitPersonalFragment(fragManager, fragment, fragTag, recId);
        }
    }

    /**
     * No listener is attached. The tag parameter plays the same role as fragTag in the other show
     * methods.
     */
    public static void showClassroomFrag(FragmentManager fragManager, String tag, int recId) {
        ClassroomFragment fragment = (ClassroomFragment) fragManager.findFragmentByTag(tag);
        if (null == fragment) {
            fragment = ClassroomFragment.newInstance();
            commitPersonalFragment(fragManager, fragment, tag, recId);
        }
    }

    /**
     * Shared tail for the show methods: alpha fade, an unnamed back stack entry, an add into recId
     * under the caller's tag, and a commit that allows state loss. The show methods set the
     * fragment's listeners before calling it.
     */
    private static void commitPersonalFragment(FragmentManager fragManager, Fragment fragment,
                                               String fragTag, int recId) {
        FragmentTransaction transaction = getTransactionWithAnimAlpha(fragManager);
        transaction.addToBackStack(null);
        transaction.add(recId, fragment, fragTag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * setCustomAnimations applies only to operations added after it, which is why these helpers
     * return the transaction before any add or remove is queued. The four ids fill the enter,
     * exit, pop-enter and pop-exit slots, so the fade plays both on add and on pop.
     */
    public static FragmentTransaction getTransactionWithAnimAlpha(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.animator.alpha_in, R.animator.alpha_out, R.animator.alpha_in, R.animator.alpha_out);
        return transaction;
    }

    /**
     * Uses view-animation resources from R.anim rather than the animator resources used by the
     * other two helpers, in the same four slots. Within this class only addSeriesChannelFragment
     * selects it.
     */
    public static FragmentTransaction getTransactionWithAnimRightSlide(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out);
        return transaction;
    }

    /**
     * Follows the same four-slot pattern with the bottom-slide animator resources.
     */
    public static FragmentTransaction getTransactionWithAnimBotSlide(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_bot_in, R.animator.slide_bot_out, R.animator.slide_bot_in, R.animator.slide_bot_out);
        return transaction;
    }

    /**
     * Reads the entry count once and pops that many times with the immediate variant, so each pop
     * finishes before the next. For example, three stacked screens give a count of 3 and three
     * pops, leaving the stack empty; with no entries nothing happens.
     */
    public static void popBackStackByManager(FragmentManager fragmentManager) {
        int count = fragmentManager.getBackStackEntryCount();
        if (count != 0) {
            for (int i = 0; i < count; ++i) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    /**
     * Returns true when the fragment's child manager has no back stack entries, meaning nothing
     * has been pushed over its own content. getChildFragmentManager throws IllegalStateException
     * if the fragment is not attached to a host.
     */
    public static boolean childFragmentIsOnTop(Fragment fragment) {
        return fragment.getChildFragmentManager().getBackStackEntryCount() == 0;
    }
}
