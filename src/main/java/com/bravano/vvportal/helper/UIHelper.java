/*
 * Static helpers that turn book, series, channel and news entities into Android view state:
 * visibility, text, images, tags, padding, margins and pixel sizes. Most methods read a field
 * value (charge type, series type, level, book type), pick a branch and then set views or return a
 * code. getFreeType produces the free-type code that setBtnAction, getOpenStatus and
 * getLessonActionType branch on. setBtnAction stores that code as a view tag, and
 * channelClickActionBtn takes a button type that uses the same three values to pick pay, login or
 * plain open. Size helpers read screen state from DimensionTool and dimension resources and return
 * raw pixel values or arrays that callers apply themselves.
 */
package com.bravano.vvportal.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.database.dao.bookshelf.BookshelfDAO;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.viewpager.BannerLargeInterpolator;
import com.bravano.vvportal.viewpager.VVPPagerScroller;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Final class of static methods only, so it holds no state of its own; the shared state it reads
 * lives on VVPApplication.instance and DimensionTool.
 */
public final class UIHelper {

    //新闻标题设置
    public static void setNewsTitle(WebUrlEntity data, TextView tvTitle) {
        // The title is shown only when showTitle is exactly 1; any other value hides it with GONE,
        // so it takes no layout space.
        if (data.showTitle == 1) {
            TextTool.setText(tvTitle, data.title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    //新闻时间设置
    public static void setNewsTime(WebUrlEntity webUrlEntity, TextView textView) {
        String text;
        // serviceType 6 always shows only the start time. Other types show a range, unless start
        // and end are equal, as in 1500000000000 and 1500000000000, which gives one formatted
        // time. Both times go straight into Date, so here they are read as milliseconds.
        if (webUrlEntity.serviceType == 6) {
            text = getNewsFormat().format(new Date(webUrlEntity.startTime));
        } else {
            SimpleDateFormat simpleDateFormat = getNewsFormat();
            text = (webUrlEntity.startTime == webUrlEntity.endTime) ?
                    simpleDateFormat.format(new Date(webUrlEntity.startTime)) :
                    simpleDateFormat.format(new Date(webUrlEntity.startTime)) + " - " +
                            simpleDateFormat.format(new Date(webUrlEntity.endTime));
        }
        TextTool.setText(textView, text);
    }

    /**
     * Reflection swaps ViewPager's private mScroller field for a VVPPagerScroller built with the
     * given interpolator. Later page changes then use its interpolator and duration. If the field
     * is missing or not accessible, the exception is only printed and the pager keeps its default
     * scroller.
     */
    public static void initBigBannerScroll(BannerLargeInterpolator interpolator, ViewPager pager, int duration) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            VVPPagerScroller scroller = new VVPPagerScroller(pager.getContext(), interpolator);
            // The duration is set after the scroller is installed; this works because the pager
            // holds this same instance, so the change still applies.
            mScroller.set(pager, scroller);
            //设置滑动时间
            scroller.mScrollDuration = duration;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static GridLayoutManager getMoreGridLayoutManager(Context context) {
        int spanCount;
        // Column count: pads get 3 in landscape and 2 in portrait, and phones get 1 in any
        // orientation.
        if (DimensionTool.isPad()) {
            spanCount = DimensionTool.isLandscape() ? 3 : 2;
        } else {
            spanCount = 1;
        }
        return new GridLayoutManager(context, spanCount);
    }

    public static void hideBookSetMenuBtn(Activity activity) {
        // Does nothing unless the activity is a BookSetActivity, so callers may pass any activity.
        if (activity instanceof BookSetActivity) {
            ((BookSetActivity) activity).hideMenuBtn();
        }
    }

    public static void showBookSetMenuBtn(Activity activity) {
        // Same guard as hideBookSetMenuBtn: other activity types are ignored.
        if (activity instanceof BookSetActivity) {
            ((BookSetActivity) activity).showMenuBtn();
        }
    }

    /**
     * Returns 0 only for a sell-series type whose sell status counts as in use and whose period is
     * authorized; the image is then INVISIBLE. Otherwise it returns 2. The image is VISIBLE only
     * in the in-use but not authorized case and INVISIBLE for every other series.
     */
    public static int setPackageBtnAction(Series series, ImageView imageView) {
        int btnActionType;
        boolean isSellSeries = ItemTypeHelper.isSellSeriesType(series.type);
        boolean isUse = isSellSeries && ItemTypeHelper.isSellSeriesUse(series.sellStatus);

        if (isSellSeries && isUse) {
            if (series.periodAuthorized) {
                imageView.setVisibility(View.INVISIBLE);
                btnActionType = 0;
            } else {
                imageView.setVisibility(View.VISIBLE);
                btnActionType = 2;
            }
        } else {
            imageView.setVisibility(View.INVISIBLE);
            btnActionType = 2;
        }
        return btnActionType;
    }

    /**
     * Derives the free type from the book's charge type and period authorization, then hands it to
     * one of three helpers: 2 gives the buy image, 1 gives login and 0 gives read. firstLoad picks
     * between the two images of each pair. The returned code is the same value the helper stores
     * in the view tag.
     */
    public static int setBtnAction(boolean firstLoad, Book book, ImageView imageView, boolean isPeriodTimeOut) {
        int freeType = getFreeType(book.chargeType, book.periodAuthorized);
        // A timed-out period hides the button with GONE. The helpers below then keep the old image
        // but still write the tag.
        if (!isPeriodTimeOut)
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);
        if (freeType == 2) {
            setBtnActionBuyType(firstLoad, imageView, isPeriodTimeOut);
        } else if (freeType == 1) {
            setBtnActionLoginType(firstLoad, imageView, isPeriodTimeOut);
        } else {
            setBtnActionReadType(firstLoad, imageView, isPeriodTimeOut);
        }
        return freeType;
    }

    /**
     * The tag under book_set_action_free_type is written even when the image is left unchanged, so
     * a click handler reading it sees 1 for this state.
     */
    private static void setBtnActionLoginType(boolean firstLoad, ImageView imageView, boolean isPeriodTimeOut) {
        if (!isPeriodTimeOut) {
            if (firstLoad)
                imageView.setImageResource(R.mipmap.btn_book_set_login);
            else
                imageView.setImageResource(R.mipmap.btn_book_set_login_2);
        }
        imageView.setTag(R.id.book_set_action_free_type, 1);
    }

    /**
     * Same pattern as the login variant, with tag value 2 and the buy images.
     */
    private static void setBtnActionBuyType(boolean firstLoad, ImageView imageView, boolean isPeriodTimeOut) {
        if (!isPeriodTimeOut) {
            if (firstLoad)
                imageView.setImageResource(R.mipmap.btn_book_set_buy);
            else
                imageView.setImageResource(R.mipmap.btn_book_set_buy_2);
        }
        imageView.setTag(R.id.book_set_action_free_type, 2);
    }

    /**
     * Same pattern with tag value 0 and the read images.
     */
    private static void setBtnActionReadType(boolean firstLoad, ImageView imageView, boolean isPeriodTimeOut) {
        if (!isPeriodTimeOut) {
            if (firstLoad)
                imageView.setImageResource(R.mipmap.btn_book_set_read);
            else
                imageView.setImageResource(R.mipmap.btn_book_set_read_2);
        }
        imageView.setTag(R.id.book_set_action_free_type, 0);
    }

    /**
     * Shows the indicator only when the list has more items than indicatorSize; for example, 3
     * items with size 3 hide it. Null and empty lists hide it too. isGone chooses between GONE and
     * INVISIBLE, and the return value says whether it is now visible.
     */
    public static boolean setIndicatorVisible(List list, View vIndicator, int indicatorSize, boolean isGone) {

        if (list == null || list.isEmpty() || list.size() <= indicatorSize) {
            if (isGone) {
                vIndicator.setVisibility(View.GONE);
            } else {
                vIndicator.setVisibility(View.INVISIBLE);
            }
            return false;
        } else {
            vIndicator.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Two-argument shortcut that passes move as false.
     */
    public static boolean setChannelNameVisible(int type, String data, String extData, ChannelTitleBar channelTitleBar) {
        return setChannelNameVisible(type, data, extData, channelTitleBar, false);
    }

    /**
     * Only type 2 shows a title. An empty value or the literal text "null" becomes a real null for
     * each of the two strings separately. Other types clear both titles. The return value reports
     * whether type 2 was used.
     */
    public static boolean setChannelNameVisible(int type, String data, String extData, ChannelTitleBar channelTitleBar, boolean move) {
        if (type == 2) {
            channelTitleBar.setChannelTitle(
                    (TextUtils.isEmpty(data) || data.equals("null")) ? null : data,
                    (TextUtils.isEmpty(extData) || extData.equals("null")) ? null : extData
                    ,
                    move
            );
            return true;
        } else {
            channelTitleBar.setChannelTitle(null, null, move);
            return false;
        }
    }

    /**
     * Unlike setChannelNameVisible, this hides the whole bar when both cleaned strings are null,
     * and it sets visibility before the titles.
     */
    public static void setRecChannelNameVisible(int type, String data, String extData, ChannelTitleBar channelTitleBar, boolean move) {
        if (type == 2) {
            String title = (TextUtils.isEmpty(data) || data.equals("null")) ? null : data;
            String subTitle = (TextUtils.isEmpty(extData) || extData.equals("null")) ? null : extData;
            if (title == null && subTitle == null) {
                channelTitleBar.setVisibility(View.GONE);
            } else {
                channelTitleBar.setVisibility(View.VISIBLE);
                channelTitleBar.setChannelTitle(title, subTitle, move);
            }
        } else {
            channelTitleBar.setChannelTitle(null, null, move);
            channelTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Updates one book's download status inside the series and then asks the bookshelf DAO to
     * recompute the series status. Returns null when the series has no index map, the bookId is
     * not mapped, the book list is empty, or the status maps to an update.
     */
    public static int[] getSeriesDownloadStatus(Series series, int bookId, int status, int dType) {
        if (series.bookIdIndexMap == null) return null;
        Integer i = series.bookIdIndexMap.get(bookId);
        if (i != null) {
            int index = i;
            if (!series.bookList.isEmpty()) {
                // The map gives the book's position in bookList, so the map and the list must
                // describe the same order for the right book to change.
                Book book = series.bookList.get(index);
                boolean isUpd = setBookStatusAndIsUpdate(book, status);
                if (isUpd) return null;
                return BookshelfDAO.getInstance().calculateSeriesDownloadStatus(series, dType);
            }
        }
        return null;
    }

    /**
     * Copies statuses 1 through 4 into dStatus as they are. Status 0 is stored as 1 and returns
     * true, which makes the caller skip the recompute. Any other value leaves dStatus unchanged
     * and returns false.
     */
    private static boolean setBookStatusAndIsUpdate(Book book, int status) {
        if (status == 4) {
            book.dStatus = 4;
        } else if (status == 1) {
            book.dStatus = 1;
        } else if (status == 3) {
            book.dStatus = 3;
        } else if (status == 0) {
            book.dStatus = 1;
            return true;
        } else if (status == 2) {
            book.dStatus = 2;
        }
        return false;
    }

    /**
     * Height = (width - sizeDimen) * ratio. The ratio depends on pad or phone and on search-logo
     * mode. Example: a phone, no search logo, width 1080 and sizeDimen 0 give 1080 * 0.375 = 405.
     * Only a landscape pad outside search-logo mode subtracts the pad banner margin from both
     * sides first.
     */
    public static float setBigBannerHeight(boolean isSearchLogo, int sizeDimen) {
        float heightDivision;
        if (!isSearchLogo) {
            heightDivision = DimensionTool.isPad() ? 0.358f : 0.375f;
        } else {
            heightDivision = DimensionTool.isPad() ? 0.208f : 0.31f;
        }

        int width = DimensionTool.isPad() && DimensionTool.isLandscape() && !isSearchLogo ?
                DimensionTool.getWidthPX() - VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.iv_big_banner_margin_pad_land) * 2 :
                DimensionTool.getWidthPX();

        return (width - sizeDimen) * heightDivision;
    }

    public static float[] getSearchLogoSize() {
        // The width is the screen width minus 15dp, converted with the display metrics; the height
        // keeps a fixed ratio to that width.
        float searchLogoWidth = DimensionTool.getWidthPX() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, DimensionTool.getDisplayMetrics());
        float searchLogoHeight = searchLogoWidth * 0.46376812f;
        return new float[]{searchLogoWidth, searchLogoHeight};
    }

    /**
     * Default banner height: not search-logo mode and nothing subtracted.
     */
    public static float getBigBannerHeight() {
        return setBigBannerHeight(false, 0);
    }

    /**
     * Returns page number position of a list split into pages of maxCount. Example with 10 items
     * and maxCount 4: page 1 gives indexes 4 to 7, and page 2 gives the short tail 8 and 9. A page
     * past the end gives an empty list, because the tail loop starts at or beyond the size.
     */
    public static ArrayList getViewPagerItemListByPosition(int position, int maxCount, List list) {
        int bookCount = list.size();
        ArrayList pagerBooks = new ArrayList();
        if ((position + 1) * maxCount <= bookCount) {
            for (int j = 0; j < maxCount; j++) {
                pagerBooks.add(list.get(position * maxCount + j));
            }
        } else {
            for (int j = position * maxCount; j < bookCount; j++) {
                pagerBooks.add(list.get(j));
            }
        }
        return pagerBooks;
    }

    /**
     * Plain variant: the original price view ends VISIBLE whenever prices are shown.
     */
    public static void setPriceWithBookCharge(Book book, TextView tvOriPrice, TextView tvPrice) {
        setPriceWithBookCharge(book, tvOriPrice, tvPrice, false, false, false, false);
    }

    /**
     * Image-list variant: the original price is VISIBLE only when TextTool reports it was filled
     * and isGone is false; otherwise it is INVISIBLE, so the row keeps its space.
     */
    public static void setPriceWithBookChargeForImgListType(Book book, TextView tvOriPrice, TextView tvPrice, boolean isGone) {
        setPriceWithBookCharge(book, tvOriPrice, tvPrice, false, false, true, isGone);
    }

    /**
     * Passes isCompare and withoutGone both true, so after pricing the original price view always
     * ends GONE.
     */
    public static void setPriceWithBookChargeGone(Book book, TextView tvOriPrice, TextView tvPrice) {
        setPriceWithBookCharge(book, tvOriPrice, tvPrice, true, true, false, false);
    }

    /**
     * A default period-goods entry that is only sold in part hides both prices. Charge type 4 also
     * hides both, through setNotForSellTV. Otherwise the current price comes from
     * TextTool.calculateBookCurPrice. Types 1 and 2 show a fixed string in tvPrice and the current
     * price in tvOriPrice; every other type shows the current price and compares it with the
     * original price.
     */
    private static void setPriceWithBookCharge(Book book, TextView tvOriPrice, TextView tvPrice, boolean isCompare, boolean withoutGone, boolean isImgListType, boolean withoutOriPriceGone) {
        Resources res = VVPApplication.instance.getResources();
        if (book.defPG != null && book.defPG.isOnlySalePart()) {
            tvPrice.setVisibility(View.INVISIBLE);
            tvOriPrice.setVisibility(View.INVISIBLE);
        } else if (setNotForSellTV(book.chargeType, tvOriPrice, tvPrice)) {
        } else {
            double curPrice = TextTool.calculateBookCurPrice(book);
            boolean isOriTVShow;
            if (book.chargeType == 1) {
                TextTool.setText(tvPrice, res.getString(R.string.sts_13022));
                isOriTVShow = TextTool.setOriPriceRmb(res, tvOriPrice, curPrice);
            } else if (book.chargeType == 2) {
                TextTool.setText(tvPrice, res.getString(R.string.sts_13018));
                isOriTVShow = TextTool.setOriPriceRmb(res, tvOriPrice, curPrice);
            } else {
                TextTool.setCurPriceRmb(res, tvPrice, curPrice);
                isOriTVShow = TextTool.setOriPriceRmbWithCurCompare(res, tvOriPrice, TextTool.calculateBookOriPrice(book), curPrice);
            }

            // isOriTVShow is TextTool's report on whether it filled the original price; the flags
            // below decide how much of that report is honoured.
            if (isCompare) {
                tvOriPrice.setVisibility(isOriTVShow && !withoutGone ? View.VISIBLE : View.GONE);
            } else {
                if (isImgListType) {
                    tvOriPrice.setVisibility(isOriTVShow && !withoutOriPriceGone ? View.VISIBLE : View.INVISIBLE);
                } else {
                    tvOriPrice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true only for charge type 4 and hides both views; every other type makes both views
     * VISIBLE and returns false.
     */
    private static boolean setNotForSellTV(int chargeType, TextView tvOriPrice, TextView tvPrice) {
        if (chargeType == 4) {
            tvOriPrice.setVisibility(View.INVISIBLE);
            tvPrice.setVisibility(View.INVISIBLE);
            return true;
        } else {
            tvOriPrice.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Charge types 1, 2 and 4, and type 3 with free type 0, show the read count through
     * setDetailReadCount. Anything else, such as type 3 with free type 2, shows buyCount with
     * string sts_11001.
     */
    public static void setReadCount(BookDetail bookDetail, int freeType, Resources res, TextView tvNumber) {
        if (bookDetail.book.chargeType == 1 ||
                bookDetail.book.chargeType == 4 ||
                bookDetail.book.chargeType == 2 ||
                (bookDetail.book.chargeType == 3 && freeType == 0)) {
            setDetailReadCount(bookDetail, tvNumber, res);
        } else {
            TextTool.setText(tvNumber, res.getString(R.string.sts_11001, bookDetail.buyCount));
        }
    }

    /**
     * Same charge-type and free-type test as setReadCount, with different strings and a plain
     * format of readCount or buyCount.
     */
    public static void setSpacialReadCount(TextView tvPeriodInfo, int chargeType, int freeType, Context context, BookDetail bookDetail) {
        String text;
        if (chargeType == 1 ||
                chargeType == 4 ||
                chargeType == 2 ||
                (chargeType == 3 && freeType == 0)) {
            text = String.format(context.getString(R.string.sts_11002), bookDetail.readCount);
        } else {
            text = String.format(context.getString(R.string.sts_130611), bookDetail.buyCount);
        }
        TextTool.setText(tvPeriodInfo, text);
    }

    /**
     * Indentation is applied as left padding, with top, right and bottom set to 0. Levels 1 and 2
     * get their own value; every other level uses normalMarginStart.
     */
    public static void setLevelMarginStart(CourseMenu menu, int normalMarginStart, int marginStart1, int marginStart2, View v) {
        if (menu.level == 2) {
            v.setPadding(marginStart2,0,0,0);
        } else if (menu.level == 1) {
            v.setPadding(marginStart1,0,0,0);
        } else {
            v.setPadding(normalMarginStart,0,0,0);
        }
    }

    /**
     * Lessons numbered after startLessonNo are gated when the free type is 1 (returns 6) or 2
     * (returns 5). Example: free type 1, lessonNo 3 and start 2 give 6. Lessons that are open or
     * not gated return 4 when lessonType is 12, else 1.
     */
    public static int getLessonActionType(int freeType, Lesson lesson, int startLessonNo) {
        if ((freeType == 2 || freeType == 1) && lesson.lessonNo > startLessonNo) {
            return freeType == 1 ? 6 : 5;
        } else if (lesson.lessonType == 12) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Charge type 3 gives 0 if bought and 2 if not. Charge type 2 gives 1 only for a non-null
     * member of type 2 who has not bought, else 0. Types 1 and 4 give 0. Any other charge type
     * gives 2.
     */
    public static int getFreeType(int chargeType, boolean isBuy) {
        int freeType;

        if (chargeType == 3) {
            freeType = isBuy ? 0 : 2;
        } else if (chargeType == 2) {
            if (VVPApplication.instance.member != null && VVPApplication.instance.member.type == 2 && !isBuy) {
                freeType = 1;
            } else {
                freeType = 0;
            }
        } else if (chargeType == 1 || chargeType == 4) {
            freeType = 0;
        } else {
            freeType = 2;
        }
        return freeType;
    }

    /**
     * Media or special-column books with at least one authorized lesson always return 2. A book
     * with no trial (micro-lib books use isMicroLibNoTrial, others need trialPage 0) maps free
     * type 2 to 0, 1 to 1 and 0 to 2. A book that has a trial returns 2.
     */
    public static int getOpenStatus(int freeType, Book book) {
        if ((book.isMedia() || book.isSpecialColumn()) && !(book.authorizedLessons.isEmpty())) {
            return 2;
        } else if (ItemTypeHelper.isMicroLib(book) ? book.isMicroLibNoTrial() : book.trialPage == 0) {
            if (freeType == 2) {
                return 0;
            } else if (freeType == 1) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Convenience form that derives the free type from the book itself first.
     */
    public static int getOpenStatus(Book book) {
        return getOpenStatus(getFreeType(book.chargeType, book.periodAuthorized), book);
    }

    /**
     * All six setters run before the result is combined. This order matters: written as one &&
     * chain, evaluation would stop at the first shown field and the later views would keep stale
     * content. The result is true only when every field ended up not VISIBLE.
     */
    public static boolean setDetailMoreText(TextView tvPage, TextView tvNum, TextView tvSize, TextView tvCopyRight, TextView tvCate, TextView tvValidPeriod, BookDetail bookDetail, Resources res) {
        boolean isCopyRightGone = setDetailCopyRight(tvCopyRight, bookDetail, res);
        boolean isCateGone = setDetailCate(tvCate, bookDetail, res);
        boolean isSizeGone = setDetailSize(tvSize, bookDetail, res);
        boolean isPageGone = setDetailPage(tvPage, bookDetail, res);
        boolean isNumGone = setDetailNum(tvNum, bookDetail, res);
        boolean isPeroidTextGone = setDetailPeriodText(tvValidPeriod, bookDetail.book, res);
        return isCopyRightGone && isCateGone && isSizeGone && isPageGone && isNumGone && isPeroidTextGone;
    }

    /**
     * The category prefix and the name get separate colors. The first span covers characters 0 to
     * 3 and the second covers 3 to the end, so the split assumes the sts_11007 prefix is exactly
     * three characters long.
     */
    private static boolean setDetailCate(TextView tvCate, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.categoryName)) {
            tvCate.setVisibility(View.VISIBLE);
            String sCate = res.getString(R.string.sts_11007) + bookDetail.categoryName;
            SpannableString spantvCate = new SpannableString(sCate);
            spantvCate.setSpan(new ForegroundColorSpan(res.getColor(R.color.book_detail_book_item_text)), 0, 3, 0);
            spantvCate.setSpan(new ForegroundColorSpan(res.getColor(R.color.blue)), 3, sCate.length(), 0);
            tvCate.setText(spantvCate);
            return false;
        } else {
            tvCate.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * A NullException from findDefaultPeriodGoods is printed and treated as no period goods, which
     * leaves the view INVISIBLE. Otherwise setPeriodText runs in text mode 2 with sale type 1. The
     * result is read back from the view's visibility, so if no period branch matches, the earlier
     * visibility decides it.
     */
    private static boolean setDetailPeriodText(TextView tvPeriodText, Goods bookDetail, Resources res) {
        PeriodGoods periodGoods = null;
        try {
            periodGoods = PayUtil.findDefaultPeriodGoods(bookDetail.periodGoodsList);
        } catch (NullException e) {
            e.printStackTrace();
        }
        if (periodGoods == null) {
            tvPeriodText.setVisibility(View.INVISIBLE);
        } else {
            setPeriodText(false, tvPeriodText, periodGoods, res, 2, 1);
        }
        return tvPeriodText.getVisibility() != View.VISIBLE;
    }

    /**
     * With tips on, the first character of sts_13046 is drawn as superscript; with tips off, the
     * text is cleared but visibility is left to the caller.
     */
    public static void setTipsGuestText(boolean showTips, TextView tvValidPeriod, Resources res) {
        if(showTips) {
            SpannableString spantvValidPeriod = new SpannableString(res.getString(R.string.sts_13046));
            spantvValidPeriod.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvValidPeriod.setText(spantvValidPeriod);
        } else {
            tvValidPeriod.setText("");
        }
    }

    /**
     * Forever goods show the guest tip only in text mode 1 and are hidden otherwise. Day-based
     * goods always show the day count. Range goods are VISIBLE in every mode: mode 1 shows both
     * dates and other modes show the fixed sts_13044 string. Range times are multiplied by 1000,
     * so they are seconds. When no branch matches, the view is left untouched.
     */
    public static void setPeriodText(boolean showTips, TextView tvValidPeriod, PeriodGoods periodGoods, Resources res, int textMode, int saleType) {

        if (periodGoods.periodGoodsForever(saleType)) {
            if (textMode == 1) {
                tvValidPeriod.setVisibility(View.VISIBLE);
                setTipsGuestText(showTips, tvValidPeriod, res);
            } else {
                tvValidPeriod.setVisibility(View.INVISIBLE);
            }
        } else if (periodGoods.periodGoodsDays(saleType)) {
            tvValidPeriod.setVisibility(View.VISIBLE);
            TextTool.setText(tvValidPeriod, res.getString(R.string.sts_13041, periodGoods.getDays(saleType)));
        } else if (periodGoods.periodGoodsRange(saleType)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(res.getString(R.string.sts_19033), Locale.getDefault());
            long fromTime = periodGoods.getStartTime(saleType);
            long toTime = periodGoods.getEndTime(saleType);
            String text = res.getString(R.string.sts_13052,
                    simpleDateFormat.format(new Date(fromTime * 1000)),
                    simpleDateFormat.format(new Date(toTime * 1000)));

            tvValidPeriod.setVisibility(View.VISIBLE);
            if (textMode == 1) {
                TextTool.setText(tvValidPeriod, text);
            } else {
                TextTool.setText(tvValidPeriod, res.getString(R.string.sts_13044));
            }
        }
    }

    private static boolean setDetailCopyRight(TextView tvCopyRight, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.book.copyright)) {
            tvCopyRight.setVisibility(View.VISIBLE);
            TextTool.setText(tvCopyRight, res.getString(R.string.sts_11005, bookDetail.book.copyright));
            return false;
        } else {
            tvCopyRight.setVisibility(View.GONE);
            return true;
        }
    }

    private static boolean setDetailNum(TextView tvNumber, BookDetail bookDetail, Resources res) {
        if (TextUtils.isEmpty(bookDetail.isbn)) {
            tvNumber.setVisibility(View.GONE);
            return true;
        } else {
            tvNumber.setVisibility(View.VISIBLE);
            String isbn = bookDetail.isbn;
            TextTool.setText(tvNumber, res.getString(R.string.sts_11020, isbn));
            return false;
        }
    }

    /**
     * The size string is divided by 1024 twice and shown with two decimals; for example "3145728"
     * gives "3.00". PDF and EPUB types use sts_11021 and all other types use sts_11030.
     */
    private static boolean setDetailSize(TextView tvSize, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.size)) {
            tvSize.setVisibility(View.VISIBLE);
            String sizeText = new DecimalFormat("0.00").format(getBookSize(bookDetail));
            TextTool.setText(tvSize,
                    (res.getString(
                            ItemTypeHelper.isPDFAndEPub(bookDetail.book.type) ? R.string.sts_11021 : R.string.sts_11030, sizeText))
            );
            return false;
        } else {
            tvSize.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * A size that does not parse as a number gives 0.0 instead of an exception, so the row still
     * shows "0.00".
     */
    private static double getBookSize(BookDetail bookDetail) {
        double sizeNum = 0.0;
        try {
            sizeNum = Double.parseDouble(bookDetail.size) / 1024.0 / 1024.0;
        } catch (NumberFormatException e) {
        }
        return sizeNum;
    }

    /**
     * General PDFs with a nonzero page count show pages. EPUBs with at least 1000 words show whole
     * thousands, so 2500 words becomes 2. Media always uses book.page, even when it is 0. Every
     * other case produces empty text and hides the row.
     */
    private static boolean setDetailPage(TextView tvPage, BookDetail bookDetail, Resources res) {
        String text;
        if (ItemTypeHelper.isGeneralPDF(bookDetail.book.type) && bookDetail.book.page != 0) {
            text = res.getString(R.string.sts_11024, bookDetail.book.page);
        } else if (ItemTypeHelper.isEPub(bookDetail.book.type) && bookDetail.wordCount >= 1000) {
            text = res.getString(R.string.sts_11028, bookDetail.wordCount / 1000);
        } else if (ItemTypeHelper.isMedia(bookDetail.book.type)) {
            text = res.getString(R.string.sts_11033, bookDetail.book.page);
        } else {
            text = "";
        }
        if (!TextUtils.isEmpty(text)) {
            TextTool.setText(tvPage, text);
            tvPage.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvPage.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Media books use sts_11003 and all others sts_11002, both filled with readCount.
     */
    private static void setDetailReadCount(BookDetail bookDetail, TextView tvNumber, Resources res) {
        TextTool.setText(tvNumber, res.getString(ItemTypeHelper.isMedia(bookDetail.book.type) ? R.string.sts_11003 : R.string.sts_11002, bookDetail.readCount));
    }

    /**
     * Loads the automatically chosen cover URL, then sizes the view. Cube-size types get a square
     * using the detail width dimension for both sides, and other types get width by height. The
     * URL is returned so the caller can reuse it.
     */
    public static String setDetailCover(BookDetail bookDetail, NetworkImageView nivCover, Resources res) {
        String imgUrl = ImageUtil.getBookCoverUrlAuto(bookDetail.book);
        ImageUtil.setImageUrl(nivCover, imgUrl, bookDetail.book.type);
        ViewGroup.LayoutParams lpCover = nivCover.getLayoutParams();
        int height, width;
        if (ItemTypeHelper.isCubeSize(bookDetail.book.type)) {
            height = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
            width = height;
        } else {
            height = res.getDimensionPixelSize(R.dimen.book_detail_book_height);
            width = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
        }
        // The existing LayoutParams object is changed in place; no setLayoutParams call follows.
        lpCover.height = height;
        lpCover.width = width;
        nivCover.setVisibility(View.VISIBLE);
        return imgUrl;
    }

    public static void setDetailMoreDetailText(TextView tvMoreDetail, Resources res) {
        TextTool.setText(tvMoreDetail, res.getString(R.string.sts_11035));
    }

    /**
     * Media books use sts_11015, micro-lib books sts_110151, and every other book sts_11016.
     */
    public static void setDetailTVShidu(TextView tvShidu, BookDetail bookDetail, Resources res) {
        TextTool.setText(tvShidu,
                res.getString(
                        bookDetail.book.isMedia() ? R.string.sts_11015 : (bookDetail.book.isMicroLib() ? R.string.sts_110151 : R.string.sts_11016)
                )
        );
    }

    /**
     * Read button label: media types get sts_17001 and every other type sts_11027.
     */
    public static void setDetailTVRead(TextView tvRead, int type, Resources res) {
        if (ItemTypeHelper.isMedia(type)) {
            TextTool.setText(tvRead, res.getString(R.string.sts_17001));
        } else {
            TextTool.setText(tvRead, res.getString(R.string.sts_11027));
        }
    }

    /**
     * Returns, in order: cover width, cover height, vertical and horizontal shadow margins, and
     * the x and y where the delete button starts. The width is shrunk only when the screen cannot
     * fit the per-row count (6 landscape pad, 4 portrait pad, 3 phone) at the dimension-resource
     * width plus margins and shadow on both sides.
     */
    public static int[] calculateBookshelfSize() {
        int marginVertical = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_vertical);
        int marginHorizontal = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        int deleteSize = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_book_btn_delete_size);
        int marginStart = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_item_layout_margin_t);

        int oriW = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_book_bg_width);
        int margin = (int) VVPApplication.instance.getResources().getDimension(R.dimen.bs_item_layout_margin_h);
        int shadow = marginHorizontal * 2;
        int targetW = oriW + (margin * 2) + shadow;
        int screenW = DimensionTool.getWidthPX();

        if (DimensionTool.isPad()) {
            if (DimensionTool.isLandscape()) {
                if (screenW <= targetW * 6) oriW = setBSOriW(screenW, margin, marginHorizontal, 6);
            } else {
                if (screenW <= targetW * 4) oriW = setBSOriW(screenW, margin, marginHorizontal, 4);
            }
        } else {
            // Example on a phone with screenW 1080, margin 10 and marginHorizontal 5: the new
            // width is 1080 / 3 - 20 - 10 = 330. The width never grows here, because recomputing
            // happens only when screenW / count is at most the target width.
            if (screenW <= targetW * 3) oriW = setBSOriW(screenW, margin, marginHorizontal, 3);
        }

        // Covers keep a 1.3 height-to-width ratio; 330 becomes 429 after truncation.
        int oriH = (int) (oriW * 1.3);
        int wLenRemove = oriW + shadow + deleteSize;//删除按钮的起始x
        int hLenRemove = marginStart + (marginVertical * 2) + oriH;//删除按钮的起始y

        return new int[]{oriW, oriH, marginVertical, marginHorizontal, wLenRemove, hLenRemove};
    }

    /**
     * Splits the screen evenly into num columns and removes margins and shadow on both sides of
     * one cell.
     */
    private static int setBSOriW(int screenW, int margin, int marginHorizontal, int num) {
        return screenW / num - margin * 2 - marginHorizontal * 2;
    }

    /**
     * Returns, in order: cell width, cell height, book height, book width, label height and label
     * width. Note that the heights come before the widths, unlike the parameters. Sizes change
     * only when recWidth cannot fit the per-row count (6, 5 or 4) at oriW. Example on a phone with
     * recWidth 1000, oriW 300 and ratio 1.5: okW = 980 / 4 = 245, okH = 367, and the book width is
     * 367 - bookMargin, with the height equal to width / ratio.
     */
    public static int[] calculateRecordSize(
            int oriW, int oriH, int bookH, int bookW, int labelH, int labelW, int bookMargin, int labelMargin, int recWidth, double ratio
    ) {
        int okW = oriW, okH = oriH, okBH = bookH, okBW = bookW, okLH = labelH, okLW = labelW;

        if (DimensionTool.isPad()) {
            if (DimensionTool.isLandscape()) {//board pad rec
                if (recWidth <= oriW * 6) {
                    //6个
                    okW = (recWidth - 40) / 6;
                    okH = (int) (okW * ratio);
                    okBW = okH - bookMargin;
                    okBH = (int) (okBW / ratio);
                    okLW = okH - labelMargin;
                    okLH = (int) (okLW / ratio);
                }
            } else {//moblie pad rec
                if (recWidth <= oriW * 5) {
                    //5个
                    okW = (recWidth - 40) / 5;
                    okH = (int) (okW * ratio);
                    okBW = okH - bookMargin;
                    okBH = (int) (okBW / ratio);
                    okLW = okH - labelMargin;
                    okLH = (int) (okLW / ratio);
                }
            }
        } else {//phone rec
            if (recWidth <= oriW * 4) {
                //4个
                okW = (recWidth - 20) / 4;
                okH = (int) (okW * ratio);
                okBW = okH - bookMargin;
                okBH = (int) (okBW / ratio);
                okLW = okH - labelMargin;
                okLH = (int) (okLW / ratio);
            }
        }
        return new int[]{okW, okH, okBH, okBW, okLH, okLW};
    }

    /**
     * Picks the dp gap for the device and orientation, then converts it to pixels by density and
     * truncates; for example, 8dp at density 2.75 gives 22px. The view must carry RecyclerView
     * LayoutParams or the cast fails. The margin object is changed in place.
     */
    public static void setChannelTopMargin(View itemView, Channel channel) {
        float topSplit = DimensionTool.isPad() ? (DimensionTool.isLandscape() ? channel.topSplitPadLand : channel.topSplitPad) : channel.topSplitPhone;
        int topSplitPX = (int) (topSplit * DimensionTool.getDisplayMetrics().density);
        RecyclerView.LayoutParams lParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lParams.setMargins(0, topSplitPX, 0, 0);
    }

    /**
     * Same dp choice and conversion as setChannelTopMargin, returned instead of applied.
     */
    public static int getChannelInsideSplit(Channel channel) {
        float inSplit = DimensionTool.isPad() ? (DimensionTool.isLandscape() ? channel.insideSplitPadLand : channel.insideSplitPad) : channel.insideSplitPhone;
        int inSplitPX = (int) (inSplit * DimensionTool.getDisplayMetrics().density);
        return inSplitPX;
    }

    /**
     * Clears all four margins, which undoes setChannelTopMargin on a recycled item.
     */
    public static void setChannelTopMarginZero(View itemView) {
        RecyclerView.LayoutParams lParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lParams.setMargins(0, 0, 0, 0);
    }

    /**
     * A null view is ignored. Types 1, 3 and 2 show their own flag image, and any other type makes
     * the flag INVISIBLE.
     */
    public static void setBookTypeFlag(ImageView bookFlag, int bookType) {
        if (bookFlag != null) {
            if (bookType == 1) {
                bookFlag.setVisibility(View.VISIBLE);
                bookFlag.setImageResource(R.mipmap.book_flag_audio);
            } else if (bookType == 3) {
                bookFlag.setVisibility(View.VISIBLE);
                bookFlag.setImageResource(R.mipmap.book_flag_multimedia);
            } else if (bookType == 2) {
                bookFlag.setVisibility(View.VISIBLE);
                bookFlag.setImageResource(R.mipmap.book_flag_video);
            } else {
                bookFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A new formatter each call means no formatter state is shared between calls.
     */
    private static SimpleDateFormat getNewsFormat() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    }

    /**
     * Shortcut that uses the non-progress strings.
     */
    public static String getSpecialUpdTimeStr(Context context, long timeStamp) {
        return getSpecialUpdTimeStr(context, timeStamp, false);
    }

    /**
     * The timestamp is in seconds, matching the division of the current time by 1000. Zero or a
     * future time counts as 1 minute. Up to 3600 seconds gives whole minutes, at least 1, so 59
     * seconds shows 1. Up to 86400 gives whole hours. Up to 172800 uses a fixed string. Anything
     * older shows the date with the sts_19036 pattern. isProgress swaps in the parallel set of
     * strings.
     */
    public static String getSpecialUpdTimeStr(Context context, long timeStamp, boolean isProgress) {
        String text;
        long timeNow = System.currentTimeMillis() / 1000;
        boolean complete = false;
        if (timeStamp == 0 || timeNow <= timeStamp) {
            complete = true;
        }
        if (complete) {
            text = isProgress ? String.format(context.getString(R.string.s0005), 1) : String.format(context.getString(R.string.s0004), 1);
        } else {
            long l = timeNow - timeStamp;
            if (l <= 3600) {
                long timeRet = l / 60;
                if (timeRet == 0) timeRet = 1;
                text = isProgress ? String.format(context.getString(R.string.s0005), timeRet) : String.format(context.getString(R.string.s0004), timeRet);
            } else if (l <= 86400) {
                long timeRet = l / 3600;
                if (timeRet == 0) timeRet = 1;
                text = isProgress ? String.format(context.getString(R.string.s0007), timeRet) : String.format(context.getString(R.string.s0006), timeRet);
            } else if (l <= 86400 * 2) {
                text = isProgress ? context.getString(R.string.s0009) : context.getString(R.string.s0008);
            } else {
                SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.sts_19036), Locale.getDefault());
                text = isProgress ? String.format(context.getString(R.string.s0011), format.format(new Date(timeStamp * 1000))) : String.format(context.getString(R.string.s0010), format.format(new Date(timeStamp * 1000)));
            }
        }
        return text;
    }

    public static String getSpecialDailyString(Context context, String data) {
        return String.format(context.getString(R.string.s0013), data);
    }

    /**
     * Falls back to the name when the intro is null or empty.
     */
    public static String getBookShareInfo(Book data) {
        return TextUtils.isEmpty(data.intro) ? data.name : data.intro;
    }

    /**
     * Same intro-or-name fallback as the book version, for series.
     */
    public static String getSeriesShareInfo(Series data) {
        return TextUtils.isEmpty(data.intro) ? data.name : data.intro;
    }

    /**
     * btnType uses the free-type values: 2 pays (with an empty second argument), 1 asks for login,
     * and anything else opens the book.
     */
    public static void channelClickActionBtn(ChannelClickListener listener, Book book, int btnType) {
        if (btnType == 2) {
            listener.channelClickToPay(book, "");
        } else if (btnType == 1) {
            listener.channelClickToLogin();
        } else {
            listener.channelClickBook(book);
        }
    }

    /**
     * Applies one clickable state to every view passed; passing no views does nothing.
     */
    public static void setBtnClickable(boolean clickable, View... views) {
        for (View v : views) {
            v.setClickable(clickable);
        }
    }

    /**
     * The generic head icon is used outside the baby app, for guests or when there is no baby
     * info. Otherwise born babies get a boy or girl icon, pregnancy gets its own icon, and the
     * remaining case gets the prepare icon. isGuest is checked before the babyInfo null test.
     */
    public static int getUserLogoDef() {
        int res;
        if (!VVPApplication.instance.appInfo.isBabyApp() || VVPApplication.instance.member.isGuest() || VVPApplication.instance.babyInfo == null) {
            res = R.mipmap.ic_member_head_def;
        } else { //母婴App
            if (VVPApplication.instance.babyInfo.isBorn()) {//已出生
                res = VVPApplication.instance.babyInfo.isBoy() ? R.mipmap.ic_baby_boy : R.mipmap.ic_baby_girl;
            } else if (VVPApplication.instance.babyInfo.isPregnant()) {//未出生 已怀孕
                res = R.mipmap.ic_baby_baby;
            } else {//未怀孕
                res = R.mipmap.ic_baby_prepare;
            }
        }
        return res;
    }

    /**
     * Numbers under 1000 are shown as they are. Under 10000 they are divided by 1000, so 1500
     * gives 1.5. Under 10,000,000 they are divided by 10000, so 12345 gives 1.2. Larger numbers
     * are divided by 10,000,000. The #.# pattern keeps at most one decimal and drops a trailing
     * zero, so 2000 shows 2.
     */
    public static String getNewsReadCountStr(int readCount) {
        DecimalFormat df = new DecimalFormat("#.#");
        if (readCount < 1000) {
            return VVPApplication.instance.getString(R.string.read_count, df.format(readCount));
        }

        if (readCount < 10000) {
            return VVPApplication.instance.getString(R.string.read_thousand, df.format(readCount / 1000.0f));
        }

        if (readCount < 1000_0000) {
            return VVPApplication.instance.getString(R.string.read_thousand_10, df.format(readCount / 1_0000f));
        }

        return VVPApplication.instance.getString(R.string.read_million_10, df.format(readCount / 1000_0000f));
    }

    /**
     * Only on pads: removes the bottom constraint of chID, then fixes the view at 375 by 603dp
     * with a 30dp top margin in landscape or 60dp in portrait. The size is set after applyTo,
     * because applyTo rewrites the children's layout params from the cloned set and would
     * otherwise replace these values.
     */
    public static void padStyle(ConstraintLayout clParent, View view, int chID) {
        if(DimensionTool.isPad()) {
            int wPX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 375, DimensionTool.getDisplayMetrics()));
            int hPX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 603, DimensionTool.getDisplayMetrics()));
            int topMarginPX = (int) (DimensionTool.isLandscape() ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, DimensionTool.getDisplayMetrics()) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, DimensionTool.getDisplayMetrics()));
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(clParent);
            constraintSet.clear(chID, ConstraintSet.BOTTOM);
            constraintSet.applyTo(clParent);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.width = wPX;
            lp.height = hPX;
            lp.topMargin = topMarginPX;
            view.setLayoutParams(lp);
        }
    }
}
