/*
 * Static helpers that build and show the app's dialog fragments on a caller-supplied
 * FragmentManager: a pay sheet, a share sheet, and several alert dialogs. Most show methods first
 * look up a fixed or caller-given tag and create a dialog only when no fragment with that tag is
 * attached, so repeated calls do not stack copies. showShareDialog, showUpdateAlert and
 * showKickMemberAlert skip that lookup. The share overloads funnel Book and Series data into one
 * public method that validates the arguments through ShareDialogFragment before showing.
 * closeShareDialog finds that dialog again by the same "FRAG_VVP_SHARE" tag.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.fragment.dialog.PayFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.multimedia.course.Lesson;

import java.util.ArrayList;

public class DialogFragmentWorker {

    /**
     * The transaction is begun before the lookup but is committed only through frag.show when no
     * "FRAG_PAY" fragment exists. If one is already attached, the call does nothing and the new
     * arguments and callback are dropped. Note that newInstance takes bookName after coverUrl, not
     * in this method's parameter order.
     */
    public static void showPayFragment(FragmentManager fm, int way, int copyright, int bookId, String bookName, int price, String bannerTitle, String coverUrl, String bookInfo, PayFragment.PayDialogCallback callback, PeriodGoods periodGoods, String orderNo, String bookSize, ArrayList<Lesson> lessonList, int lessionPrice, boolean hasOrder) {
        FragmentTransaction ft = fm.beginTransaction();

        PayFragment frag = (PayFragment) fm.findFragmentByTag("FRAG_PAY");

        if (null == frag) {
            frag = PayFragment.newInstance(way, copyright, bookId, price, bannerTitle, coverUrl, bookName, bookInfo, periodGoods, orderNo, bookSize, lessonList, lessionPrice, hasOrder);
            frag.setCallback(callback);
            frag.show(ft, "FRAG_PAY");
        }
    }

    /**
     * Shares a book with page 0 and time 0L, the same as calling the four-argument overload with
     * zeros.
     */
    public static void showShareDialog(FragmentManager fm, Book book) {
        showShareDialog(fm, book, 0 , 0L);
    }

    public static void showShareDialog(FragmentManager fm, Series series) {
        String contentCover = ImageUtil.getSeriesCoverUrl(series.companyIdentifier, series.identifier, series.cover);
        String contentInfo = UIHelper.getSeriesShareInfo(series);

        // Series shares pass type 2 and book shares pass type 1. Both pass needMember false and -1
        // for millisecond and shareFlag, with the share info text in the contentUrl slot.
        showShareDialog(fm, false, -1 , -1 , series.id, series.identifier, 2, series.companyId, contentInfo, contentCover, series.name, 0 , 0L , 0);
    }

    public static void showShareDialog(FragmentManager fm, Book book, int page, long time ) {
        String contentCover = ImageUtil.getBookCoverUrlAuto(book);
        String contentInfo = UIHelper.getBookShareInfo(book);

        showShareDialog(fm, false, -1 , -1 , book.id, book.identifier, 1, book.companyId, contentInfo, contentCover, book.name, page, time, book.type);
    }

    /**
     * Adds default kid fields, kidsPage 1 and an empty kidsName, before calling the full public
     * overload.
     */
    private static void showShareDialog(FragmentManager fm, boolean needMember, int millisecond, int shareFlag, int bookId, String bookIdentier, int type, int bookCompanyId, String contentUrl, String contentCover, String contentTitle, int androidPageMillisecond, long pdfPage, int bookType) {
        showShareDialog(fm, needMember, millisecond, shareFlag, bookId, bookIdentier, type, bookCompanyId, contentUrl, contentCover, contentTitle, androidPageMillisecond, pdfPage, 1, "", bookType);
    }

    public static void showShareDialog(FragmentManager fm, boolean needMember, int millisecond, int shareFlag, int bookId, String bookIdentier, int type, int bookCompanyId, String contentUrl, String contentCover, String contentTitle, int androidPageMillisecond, long pdfPage, int kidsPage, String kidsName, int bookType) {
        // The dialog is shown only if checkShareValid accepts the arguments; otherwise the call
        // does nothing. There is no tag lookup, so each accepted call creates and shows a new
        // dialog.
        if (ShareDialogFragment.checkShareValid(needMember, millisecond, shareFlag, bookId, bookIdentier, type, bookCompanyId, contentTitle)) {
            ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(needMember, millisecond, shareFlag, bookId, bookIdentier, type, bookCompanyId, contentUrl, contentCover, contentTitle, androidPageMillisecond, pdfPage, kidsPage, kidsName, bookType);
            shareDialogFragment.show(fm, "FRAG_VVP_SHARE");
        }
    }

    public static void closeShareDialog(FragmentManager fm) {
        ShareDialogFragment frag = (ShareDialogFragment) fm.findFragmentByTag("FRAG_VVP_SHARE");

        if (null != frag) {
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where a plain dismiss would throw.
            frag.dismissAllowingStateLoss();
        }
    }

    public static void showUpdateAlert(Resources resources, FragmentManager fm, String tag, boolean isForceUpdate, VVPAlertDialog.OnAlertBtnClickListener listener) {
        String title = resources.getString(R.string.sts_20004);
        String msg = resources.getString(R.string.sts_20005);
        String okBtn;
        String cancelBtn = null;

        // A forced update gets only an ok label and cancelBtn stays null. An optional update gets
        // distinct ok and cancel labels. The same flag is also handed to the dialog through
        // setForceUpdateFlag.
        if (isForceUpdate) {
            okBtn = resources.getString(R.string.sts_14028);
        } else {
            okBtn = resources.getString(R.string.sts_20007);
            cancelBtn = resources.getString(R.string.sts_20006);
        }

        VVPAlertDialog dialog = VVPAlertDialog.newInstance(tag, title,msg, okBtn, cancelBtn, false, false);
        dialog.setForceUpdateFlag(isForceUpdate);
        dialog.setBtnListener(listener);
        dialog.show(fm, tag);
    }

    public static void showKickMemberAlert(Resources resources, FragmentManager fm, String tag, VVPAlertDialog.OnAlertBtnClickListener listener, String device, String deviceType, int marketOpen, String memberType) {
        String title = resources.getString(R.string.sts_12018);
        String okBtn = resources.getString(R.string.sts_14008);
        String cancelBtn = resources.getString(R.string.sts_14027);
        // The resolved string goes into the message slot with a null title. The two trailing flags
        // are true here, unlike the update alert.
        VVPAlertDialog dialog = VVPAlertDialog.newInstance(tag, null, title, okBtn, cancelBtn, true, true);
        // The device fields must be set before show so the dialog has them when its buttons are
        // used.
        dialog.setReleaseDeviceFields(device, deviceType, marketOpen, memberType);
        dialog.setBtnListener(listener);
        dialog.show(fm, tag);
    }

    public static void showNoWifiAlert(Resources resources, FragmentManager fm, String tag, VVPAlertDialog.OnAlertBtnClickListener listener) {
        Fragment frag = fm.findFragmentByTag(tag);

        if (null == frag) {
            // Uses the newInstance overload that takes three button labels; at most one dialog per
            // tag is shown.
            VVPAlertDialog dialog = VVPAlertDialog.newInstance(tag,resources.getString(R.string.sts_14041), null, resources.getString(R.string.sts_14043), resources.getString( R.string.sts_14044), resources.getString(R.string.sts_14042), false, false);
            dialog.setBtnListener(listener);
            dialog.show(fm, tag);
        }
    }

    public static void showNoWifiPosAlert(Resources resources, FragmentManager fm, String fr_tag_pos) {
        Fragment frag = fm.findFragmentByTag(fr_tag_pos);

        if (null == frag) {
            // Only a single button label is given and no listener is attached here.
            VVPAlertDialog dialog = VVPAlertDialog.newInstance(fr_tag_pos, null, resources.getString( R.string.sts_14045), resources.getString(R.string.sts_14046), null, false, false);
            dialog.show(fm, fr_tag_pos);
        }
    }

    public static void showBeenKickedAlert(Resources resources, FragmentManager fm, String fr_tag_kicked) {
        // kicked alert
        Fragment frag = fm.findFragmentByTag(fr_tag_kicked);

        if (null == frag) {
            VVPAlertDialog dialog = VVPAlertDialog.newInstance(fr_tag_kicked, null, resources.getString( R.string.sts_12019), resources.getString(R.string.sts_14028), null, true, true);
            dialog.show(fm, fr_tag_kicked);
        }
    }

    public static void showPermissionDialog(FragmentManager fragmentManager, String tag, String content, VVPAlertDialog.OnAlertBtnClickListener listener) {
        Fragment frag = fragmentManager.findFragmentByTag(tag);
        if (null == frag) {
            // The button label comes from the application instance rather than a Resources
            // argument. The listener is attached after show is called.
            VVPAlertDialog dialog = VVPAlertDialog.newInstance(tag, null, content, VVPApplication.instance.getString(R.string.sts_14028), null, true, true);
            dialog.show(fragmentManager, tag);
            dialog.setBtnListener(listener);
        }
    }
}
