/*
 * Builds remote image addresses for the portal's content types and binds images to views. Address
 * builders join the configured speedUrl or speedOss2Url with company, item and cover segments.
 * Many of them append a size file (t1, t2 or t3), chosen by whether DimensionTool reports a pad
 * or, for channels, a landscape pad. Binding helpers pass those addresses either to a Volley
 * NetworkImageView using the shared mImageLoader or to a Glide request, with a local placeholder
 * picked from the item type through ItemTypeHelper. The address builders and Volley helpers read
 * VVPApplication.instance, so it must be set before they run; the last helpers decode a local file
 * with optional downsampling and write a bitmap to disk.
 */
package com.bravano.vvportal.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.AppAd;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ImageUtil {

    /**
     * Sets a local image only, with no network load. The first matching type check wins, so a type
     * that satisfies more than one predicate gets the earlier image. Any type that matches none
     * gets the channel background drawable.
     */
    public static void setMessageHolderImg(int itemType, ImageView imageView) {
        if (ItemTypeHelper.isPDFAndEPub(itemType)) {
            imageView.setImageResource(R.mipmap.bg_def_book);
        } else if (ItemTypeHelper.isSpecialColumn(itemType)) {
            imageView.setImageResource(R.mipmap.bg_def_columns);
        } else if (ItemTypeHelper.isMedia(itemType)) {
            imageView.setImageResource(R.mipmap.bg_def_multimedia);
        } else if (ItemTypeHelper.isMicroLib(itemType)) {
            imageView.setImageResource(R.mipmap.bg_def_microlib);
        } else {
            imageView.setImageDrawable(VVPApplication.instance.getResources().getDrawable(R.drawable.bg_channel));
        }
    }

    /**
     * The same defId is used for the loading image and the failure image, so the view shows it
     * while the request runs and again if the request fails.
     */
    public static void setImageUrlWithDefId(NetworkImageView networkImageView, String url, int defId) {
        networkImageView.setErrorImageResId(defId);
        networkImageView.setDefaultImageResId(defId);
        networkImageView.setImageUrl(url, VVPApplication.instance.mImageLoader);
    }

    //获取广告的背景图
    public static String getAdBgUrl(AppInfoBean.AdvertisementBean entity) {
        float bgRatio = getBgRatio(entity);
        // Both values are rounded half-up to two decimals before comparing, and the threshold
        // becomes 1.88. A ratio of 1.87 stays 1.87, compares at or below 1.88 and gets imageUrl. A
        // ratio of 2.0 becomes 2.00, compares above and gets imageUrlFull.
        BigDecimal s1 = new BigDecimal(bgRatio).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal s2 = new BigDecimal(1.8777777910232545).setScale(2, BigDecimal.ROUND_HALF_UP);
        // The pad check comes first, so pads always get imageUrlPad whatever the ratio.
        return DimensionTool.isPad() ? entity.imageUrlBean.imageUrlPad : (s1.compareTo(s2) <=  0) ? entity.imageUrlBean.imageUrl : entity.imageUrlBean.imageUrlFull;
    }

    //获取广告背景的实际宽高
    //[0] - 宽, [1] - 高
    public static int[] getAdBgSize(AppAd ad) {
        // Width is always the full screen width. Height loses the logo strip when the ad shows a
        // logo: a 1920 px screen with a 200 px group_ad_logo_height gives 1720.
        int width = DimensionTool.getWidthPX();
        int height;

        if (ad.showLogo()) {
            int logoHeight = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.group_ad_logo_height);
            height = DimensionTool.getHeightPX() - logoHeight;
        } else {
            height = DimensionTool.getHeightPX();
        }

        return new int[]{width, height};
    }

    //检测广告背景图的宽高比
    //若广告显示logo 将logo高度减去再比较
    private static float getBgRatio(AppInfoBean.AdvertisementBean entity) {
        // Uses the same group_ad_logo_height dimension as getAdBgSize, so the size and the ratio
        // treat the logo strip alike.
        if (entity.showLogo()) {
            return DimensionTool.getScreenRatioWithView(VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.group_ad_logo_height));
        } else {
            return DimensionTool.getScreenRatio();
        }
    }

    //获取广告的图片url
    public static String getAdImageUrl(String image) {
        // For image "a.jpg" this yields speedOss2Url + "/files/" + companyIdentifier +
        // "/image/advertisement/a.jpg". It is based on speedOss2Url, unlike the cover builders,
        // which use speedUrl.
        return VVPApplication.instance.appInfo.speedOss2Url +
                "/files/" +
                VVPApplication.instance.appInfo.companyIdentifier +
                "/image/advertisement/" +
                image;
    }

    //显示广告的图片
    public static void setAdImageUrl(NetworkImageView imgView, String image) {
        String url = getAdImageUrl(image);
        // A white colour resource serves as both the loading image and the error image, so an ad
        // that fails to load shows a plain white area.
        imgView.setErrorImageResId(R.color.white);
        imgView.setDefaultImageResId(R.color.white);
        imgView.setImageUrl(url, VVPApplication.instance.mImageLoader);
    }

    /**
     * 使用glide显示图片
     */
    public static void loadImageWithUrl(Activity activity, ImageView iv, String image) {
        // The short overloads pass -1 as the item type, so the placeholder is whatever
        // getPlaceHolderId resolves for -1.
        loadImageWithUrl(activity, iv, image, -1);
    }

    public static void loadImageWithUrl(View view, ImageView iv, String image) {
        loadImageWithUrl(view, iv, image, -1);
    }

    public static void loadImageWithUrl(Fragment fragment, ImageView iv, String image) {
        loadImageWithUrl(fragment, iv, image, -1);
    }

    public static void loadImageWithUrl(Activity activity, ImageView iv, String image, int itemType) {
        int place = getPlaceHolderId(itemType);
        // One resource covers all three Glide states: placeholder while loading, error on failure,
        // and fallback when image is null. with(activity) ties the request to that activity's
        // lifecycle.
        GlideApp.with(activity)
                .load(image)
                .placeholder(place)
                .error(place)
                .fallback(place)
                .into(iv);
    }

    public static void loadImageWithUrl(Fragment fragment, ImageView iv, String image, int itemType) {
        int place = getPlaceHolderId(itemType);
        GlideApp.with(fragment)
                .load(image)
                .placeholder(place)
                .error(place)
                .fallback(place)
                .into(iv);
    }

    /**
     * This overload and the next take the placeholder id directly instead of deriving it from an
     * item type.
     */
    public static void loadImageWithUrl(int placeId, Fragment fragment, ImageView iv, String image) {
        GlideApp.with(fragment)
                .load(image)
                .placeholder(placeId)
                .error(placeId)
                .fallback(placeId)
                .into(iv);
    }

    public static void loadImageWithUrl(int placeId, View view, ImageView iv, String image) {
        GlideApp.with(view)
                .load(image)
                .placeholder(placeId)
                .error(placeId)
                .fallback(placeId)
                .into(iv);
    }

    public static void loadImageWithUrl(View view, ImageView iv, String image, int itemType) {
        int place = getPlaceHolderId(itemType);
        GlideApp.with(view)
                .load(image)
                .placeholder(place)
                .error(place)
                .fallback(place)
                .into(iv);
    }

    private static int getPlaceHolderId(int itemType) {
        // The first match wins, top to bottom, and types that match nothing get app_theme_pixel.
        // Media is tested before special column here, the reverse of setMessageHolderImg; that
        // only matters for a type both predicates accept.
        return ItemTypeHelper.isPDFAndEPub(itemType) ? R.mipmap.bg_def_book :
                ItemTypeHelper.isMedia(itemType) ? R.mipmap.bg_def_multimedia :
                        ItemTypeHelper.isSpecialColumn(itemType) ? R.mipmap.bg_def_columns :
                                ItemTypeHelper.isMicroLib(itemType) ? R.mipmap.bg_def_microlib :
                                        ItemTypeHelper.isCourse(itemType) ? R.mipmap.bg_course_def_bs :
                                                ItemTypeHelper.isCourseSeries(itemType) ? R.mipmap.bg_course_def :
                                                        R.mipmap.app_theme_pixel;
    }

    //显示图片
    public static void setImageUrl(NetworkImageView networkImageView, String url) {
        setImageUrl(networkImageView, url, -1);
    }

    //显示图片
    public static void setImageUrl(NetworkImageView networkImageView, String url, int itemType) {
        // Defaults are bg_course_def on error and the bg_series_def colour while loading. The
        // first five branches set both to one image. Course series replaces only the loading image
        // and keeps bg_course_def on error. The final else replaces only the error image, so
        // unmatched types show the bg_series_def colour in both states.
        int errorImgResId = R.mipmap.bg_course_def;
        int defImgResId = R.color.bg_series_def;
        if (ItemTypeHelper.isPDFAndEPub(itemType)) {
            errorImgResId = R.mipmap.bg_def_book;
            defImgResId = R.mipmap.bg_def_book;
        } else if (ItemTypeHelper.isMedia(itemType)) {
            errorImgResId = R.mipmap.bg_def_multimedia;
            defImgResId = R.mipmap.bg_def_multimedia;
        } else if (ItemTypeHelper.isSpecialColumn(itemType)) {
            errorImgResId = R.mipmap.bg_def_columns;
            defImgResId = R.mipmap.bg_def_columns;
        } else if (ItemTypeHelper.isMicroLib(itemType)) {
            errorImgResId = R.mipmap.bg_def_microlib;
            defImgResId = R.mipmap.bg_def_microlib;
        } else if (ItemTypeHelper.isCourse(itemType)) {
            errorImgResId = R.mipmap.bg_course_def_bs;
            defImgResId = R.mipmap.bg_course_def_bs;
        } else if (ItemTypeHelper.isCourseSeries(itemType)) {
            defImgResId = R.mipmap.bg_course_def;
        } else {
            errorImgResId = R.color.bg_series_def;
        }
        // The ids are set before setImageUrl, which starts the load and reads them.
        networkImageView.setErrorImageResId(errorImgResId);
        networkImageView.setDefaultImageResId(defImgResId);
        networkImageView.setImageUrl(url, VVPApplication.instance.mImageLoader);
    }

    //获取T3 图片
    private static final int BOOK_COVER_SIZE_T3 = 3;
    /**
     * The Book overloads forward the book's type, companyIdentifier, identifier and cover. The T3
     * variant passes forceT3, the T1 variant forceT1, and Auto passes neither.
     */
    public static String getBookCoverUrlT3(Book book) {
        return getBookCoverUrl(book, true, false);
    }

    //T1 图片显示
    private static final int BOOK_COVER_SIZE_T1 = 1;
    public static String getBookCoverUrlT1(Book book) {
        return getBookCoverUrl(book, false, true);
    }

    //获取读物的封面图片
    public static String getBookCoverUrlAuto(Book book) {
        return getBookCoverUrl(book, false, false);
    }

    //获取读物的封面图片
    private static String getBookCoverUrl(Book book, boolean t3, boolean isT1) {
        return getBookCoverUrl(book.type, book.companyIdentifier, book.identifier, book.cover, t3, isT1);
    }

    public static String getBookCoverUrlAuto(int type, String companyId, String identifier, String cover) {
        return getBookCoverUrl(type, companyId, identifier, cover, false, false);
    }

    public static String getBookCoverUrlT3(int type, String companyId, String identifier, String cover) {
        return getBookCoverUrl(type, companyId, identifier, cover, true, false);
    }

    /**
     * Size codes 1, 2 and 3 map to t1.jpg, t2.jpg and t3.jpg in getBookCoverSize; T2 is the pad
     * size.
     */
    private static final int BOOK_COVER_SIZE_T2 = 2;
    //获取读物的封面图片
    private static String getBookCoverUrl(int type, String companyId,
                                          String identifier, String cover,
                                          boolean forceT3, boolean forceT1) {
        String middleType = "/";
        int imgSize;

        // forceT3 outranks forceT1. With neither flag set, pads get t2 and phones get t1.
        if (forceT3) {
            imgSize = BOOK_COVER_SIZE_T3;
        } else if (forceT1) {
            imgSize = BOOK_COVER_SIZE_T1;
        } else {
            imgSize = DimensionTool.isPad() ? BOOK_COVER_SIZE_T2 : BOOK_COVER_SIZE_T1;
        }

        // A type that matches no branch keeps "/" as its middle segment, giving
        // .../files/company/identifier/cover/tN.jpg. Media and micro-lib types reset the size to
        // t1 even when forceT3 is set, so getBookCoverUrlT3 on a media item still yields t1.jpg.
        if (ItemTypeHelper.isGeneralPDF(type)) {
            middleType = "/pdf/";
        } else if (ItemTypeHelper.isEPub(type)) {
            middleType = "/epub/";
        } else if (ItemTypeHelper.isMedia(type)) {//封面图固定用t1 即手机的尺寸
            middleType = "/media/";
            imgSize = BOOK_COVER_SIZE_T1;
        } else if (ItemTypeHelper.isMicroLib(type)) {
            middleType = "/weiku/";
            imgSize = BOOK_COVER_SIZE_T1;
        } else if (ItemTypeHelper.isSpecialColumn(type)) {
            middleType = "/column/";
        } else if (ItemTypeHelper.isCourse(type)) {
            middleType = "/course/";
        }
        // Example: a PDF on a phone with automatic size gives speedUrl + "/files/" + companyId +
        // "/pdf/" + identifier + "/" + cover + "/t1.jpg".
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyId + middleType
                + identifier
                + "/" + cover
                + getBookCoverSize(imgSize);
    }

    //获取书单的封面
    public static String getSeriesCoverUrl(String companyId, String identifier, String cover) {
        // No size suffix is added; cover is the last segment under /image/booklist/.
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyId + "/image/booklist/" + identifier + "/" + cover;
    }

    //图片尺寸
    private static String getBookCoverSize(int imgSize) {
        String size;
        switch (imgSize) {
            // default is grouped with case 1, so any code other than 2 or 3, including 0 or a
            // negative value, yields /t1.jpg.
            default:
            case 1:
                size = "/t1.jpg";
                break;
            case 2:
                size = "/t2.jpg";
                break;
            case 3:
                size = "/t3.jpg";
                break;
        }
        return size;
    }

    public static String getMicroLibGroupCoverUrl(String companyId, String identifier, String cover, String libIdentifier) {
        // Here cover comes before identifier in the path, and no size suffix is appended.
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyId + "/microlib/" + libIdentifier + "/image/weikulist/" + cover + "/" + identifier;
    }

    //获取微库频道的封面
    public static String getMicroLibChannelCoverUrl(String libIdentifier, String companyIdentifier, String channelIdentifier, String identifer, String cover, boolean t3) {
        // This overload passes logoOnly as false, so it always returns the sized cover, whatever
        // t3 is.
        return getMicroLibChannelCoverUrl(libIdentifier, companyIdentifier, channelIdentifier, identifer, cover, false, t3);
    }

    //获取微库频道的封面
    public static String getMicroLibChannelCoverUrl(String libIdentifier, String companyIdentifier, String channelIdentifier, String identifer, String cover, boolean logoOnly, boolean t3) {

        int imgSize;
        if (DimensionTool.isPad()) {
            imgSize = BOOK_COVER_SIZE_T2;
        } else {
            imgSize = BOOK_COVER_SIZE_T1;
        }

        // The logo path is returned only when t3 and logoOnly are both true. Every other
        // combination returns the cover with the device-chosen size, so t3 never selects the
        // t3.jpg size here.
        return t3 ? logoOnly ? getMicroLibChannelLogo(libIdentifier, companyIdentifier, channelIdentifier, identifer) : getMicroLibChannelCover(libIdentifier, companyIdentifier, channelIdentifier, identifer, cover, imgSize) : getMicroLibChannelCover(libIdentifier, companyIdentifier, channelIdentifier, identifer, cover, imgSize);
    }

    //只获取频道的logo
    private static String getMicroLibChannelLogo(String libIdentifier, String companyIdentifier, String channelIdentifier, String identifer) {
        // No size suffix is added; the path ends with /logo/ followed by channelIdentifier.
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyIdentifier +
                "/microlib/" + libIdentifier + "/image/weikuchannel/" +
                identifer + "/logo/" + channelIdentifier;

    }

    //获取微库频道的封面
    private static String getMicroLibChannelCover(String libIdentifier, String companyIdentifier, String channelIdentifier, String identifer, String cover, int imgSize) {
        // cover precedes channelIdentifier in the path, and the size file follows it.
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyIdentifier +
                "/microlib/" + libIdentifier + "/image/weikuchannel/" +
                identifer + "/" + cover + "/" + channelIdentifier + getBookCoverSize(imgSize);
    }

    public static String getChannelCoverUrl(String companyIdentifier, String channelIdentifier, String identifer, String cover) {
        // The size is read at call time from getChannelCoverSize. A pad rotated from portrait to
        // landscape therefore gets t3 instead of t2 on the next call.
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyIdentifier + "/image/channel/" +
                channelIdentifier + "/" + identifer + "/" + cover + getChannelCoverSize();
    }

    public static String getCategoryCoverUrl(String companyIdentifier, String categoryIdentifier, String identifer, int categoryId) {
        return VVPApplication.instance.appInfo.speedUrl + "/files/" + companyIdentifier + "/image/category/" +
                categoryIdentifier + "/" + identifer + "/" + getCategorySize(categoryId);
    }

    //获取分栏图标
    private static String getCategorySize(int categoryId) {
        // categoryId 12 gives "12.jpg" on a pad and "12_t1.jpg" on a phone. getCategoryCoverUrl
        // already supplies the slash before this name.
        String t1 = String.valueOf(categoryId);
        return DimensionTool.isPad() ? t1 + ".jpg" : t1 + "_t1" + ".jpg";
    }

    private static String getChannelCoverSize() {
        String size;
        if (DimensionTool.isPad()) {
            size = DimensionTool.isLandscape() ? "/t3.jpg" : "/t2.jpg";
        } else {
            size = "/t1.jpg";
        }
        return size;
    }

    //获取用户的用户头像url
    public static String getUserHeadUrl() {
        // TextUtils.isEmpty also treats null as empty, so a missing logo returns "". Values
        // starting with "http", which includes https, pass through unchanged. Anything else is
        // treated as a file name under files/html/users/ of Const.BASE_URL, over plain http.
        if (TextUtils.isEmpty(VVPApplication.instance.member.logoUrl)) {
            return "";
        } else if (VVPApplication.instance.member.logoUrl.startsWith("http")) {
            return VVPApplication.instance.member.logoUrl;
        } else {
            return "http://" + Const.BASE_URL + "files/html/users/" + VVPApplication.instance.member.logoUrl;
        }
    }

    public static Bitmap decodeImage(String imagePath, int reqWidth,
                                     int reqHeight) {
        Bitmap bmp = null;

        // A missing file gives null. If either requested dimension is zero, the image is decoded
        // at full size.
        File f = new File(imagePath);
        if (f.exists()) {
            if(reqWidth != 0 && reqHeight != 0){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions into outWidth and outHeight, without
                // allocating pixels. inJustDecodeBounds must then be reset to false, or the second
                // decode would also return no bitmap. The second decode uses the sample size
                // FileUtil computes from those dimensions.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = FileUtil.calculateInSampleSize(
                        options.outWidth, options.outHeight, reqWidth,
                        reqHeight);

                bmp = BitmapFactory.decodeFile(imagePath, options);
            }else{
                bmp = BitmapFactory.decodeFile(imagePath);
            }
        }
        return bmp;
    }

    public static void saveBitmapToFile(String path, String fileName,
                                        Bitmap bitmap) {
        File mediaStorageDir = new File(path, fileName);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(mediaStorageDir.getAbsolutePath());
            // WEBP is used on Lollipop and later, PNG before that. PNG is lossless and ignores the
            // quality of 80. The file name is not changed to match the chosen format.
            bitmap.compress(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, 80, fOut);
            fOut.flush();
        } catch (IOException e) {
            LogTool.error(e);
        } finally {
            if(fOut != null){
                try {
                    fOut.close();
                } catch (IOException e) {
                    LogTool.error(e);
                }
            }
        }

    }

    public static String getLessonIconUrl(Lesson lesson) {
        // Joins only speedUrl, "/" and lessonIcon, without the /files/ prefix that the cover
        // addresses use.
        return VVPApplication.instance.appInfo.speedUrl + "/" + lesson.lessonIcon;
    }

}
