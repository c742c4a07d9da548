/*
 * Parses scanned QR codes into QRResult objects and acts on them. parseQRResult splits the raw
 * text after "//" into "?"-separated key=value pairs and fills the result. It then stores any
 * valid promotion or distributor data in the promo database and on the application instance.
 * qrActionWithItemExistCheck checks on a worker thread whether the item exists locally and reports
 * the outcome through local broadcasts: "qr_worker_success" carries the item, "qr_worker_fail" a
 * code. genQRCode encodes a string into a QR bitmap.
 */
package com.bravano.vvportal.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.PromoDatabase;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.promo.datasource.DistributorData;
import com.bravano.vvportal.promo.datasource.PromoData;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

import java.io.Serializable;

public final class QRCodeHelper {

    public final static String PROMO_DATA_FILE = "Android/system/.system.env";

    /**
     * Any occurrence of "qr_code" anywhere in the text counts, including inside a longer word.
     */
    public static boolean isScanCanvasser(String data) {
        return data.contains("qr_code");
    }

    public static QRResult parseQRResult(String rawResult, int action, boolean from) {
        String[] result = rawResult.split("//");
        QRResult qrResult = null;
        if (result.length == 2) {
            qrResult = new QRResult(action, from);
            String params = result[1];
            String[] p = params.split("\\?");
            for (String expression : p) {
                parseParam(qrResult, expression);
            }
        }

        //判断是否为路演二维码
        handlePromoQR(qrResult);
        //判断是否为渠道二维码
        handleDistributor(qrResult);

        return qrResult;
    }

    /**
     * Only data whose valid() check passes is stored; it becomes the application's current
     * distributor data, and a null result is ignored. handlePromoQR below does the same for
     * promotion data.
     */
    private static void handleDistributor(QRResult qrResult) {
        if (qrResult != null && qrResult.distributorData != null && qrResult.distributorData.valid()) {
            PromoDatabase.getInstance(VVPApplication.instance).getDistributorDao().insertAll(qrResult.distributorData);
            VVPApplication.instance.distributorData = qrResult.distributorData;
        }
    }

    private static void handlePromoQR(QRResult qrResult) {
        if (qrResult != null && qrResult.promoData != null && qrResult.promoData.valid()) {
            PromoDatabase.getInstance(VVPApplication.instance).getPromoDao().insertAll(qrResult.promoData);
            VVPApplication.instance.promoData = qrResult.promoData;
        }
    }

    /**
     * Looks up the row under a fixed id and the current Const.BASE_URL. When none is stored it
     * returns an empty PromoData rather than null, and readDistributorData below does the same.
     */
    public static PromoData readPromoData() {
        PromoData promoData = PromoDatabase.getInstance(VVPApplication.instance).getPromoDao().findByIdAndUrl(1557048431, Const.BASE_URL);
        if (promoData == null) return new PromoData();
        return promoData;
    }

    public static DistributorData readDistributorData() {
        DistributorData distributorData = PromoDatabase.getInstance(VVPApplication.instance).getDistributorDao().findByIdAndUrl(1557048431, Const.BASE_URL);
        if (distributorData == null) return new DistributorData();
        return distributorData;
    }

    /**
     * Each key ends in "=", so "itemid=" does not match "itemidentifier=…" and "c_id=" does not
     * match "c_u_id=…".
     */
    private static final String ITEM_ID = "itemid=";
    private static final String ITEM_TYPE = "itemtype=";
    private static final String ITEM_IDENTIFIER = "itemidentifier=";
    private static final String COMPANY_ID = "compyid=";
    private static final String COMPANY_IDENTIFIER = "compyidentifier=";
    private static final String OPEN_TYPE = "opentype=";
    private static final String CODE = "code=";
    private static final String LESSON_ID = "lessonid=";
    private static final String STATUS = "status=";
    private static final String MESSAGE_CODE = "messagecode=";
    private static final String QR_CODE = "qr_code=";
    private static final String PROMOTION_ID = "promotion_id=";
    private static final String DISTIBUTOR_ID = "distributor_id=";
    private static final String C_ID = "c_id=";
    private static final String C_U_ID = "c_u_id=";
    private static final String D_ID = "d_id=";
    private static final String START_TIME = "start_time=";
    private static final String END_TIME = "end_time=";

    /**
     * Keys are tested in this order and the first matching prefix wins. Numeric fields take -1
     * when the value is empty, and text fields keep the raw value.
     */
    private static void parseParam(QRResult qrResult, String param) {
        try {
            String value = getValue(param);
            boolean isNotEmpty = !TextUtils.isEmpty(value);
            if (param.startsWith(ITEM_ID)) {
                qrResult.itemId = isNotEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith(ITEM_TYPE)) {
                // The item type is split by ItemTypeHelper: itemtype=10 gives itemType BOOK and
                // bookType COURSE, and itemtype=2 gives itemType 2 and bookType 2.
                int t = isNotEmpty ? Integer.parseInt(value) : -1;
                qrResult.itemType = ItemTypeHelper.reverseItemType(t);
                qrResult.bookType = ItemTypeHelper.getBookType(t);
            } else if (param.startsWith(ITEM_IDENTIFIER)) {
                qrResult.itemIdentifier = value;
            } else if (param.startsWith(COMPANY_ID)) {
                qrResult.companyId = isNotEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith(COMPANY_IDENTIFIER)) {
                qrResult.companyIdentifier = value;
            } else if (param.startsWith(OPEN_TYPE)) {
                qrResult.openType = isNotEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith(CODE)) {
                qrResult.code = value;
            } else if (param.startsWith(LESSON_ID)) {
                qrResult.lessonId = isNotEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith(STATUS)) {
                qrResult.status = isNotEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith(MESSAGE_CODE)) {
                qrResult.messageCode = isNotEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith(QR_CODE)) {
                qrResult.qrCode = value;
            } else if (param.startsWith(C_ID)) {
                qrResult.promoData.cID = value;
            } else if (param.startsWith(C_U_ID)) {
                qrResult.promoData.cUID = value;
            } else if (param.startsWith(D_ID)) {
                qrResult.promoData.dID = value;
            } else if (param.startsWith(START_TIME)) {
                qrResult.promoData.startTime = value;
            } else if (param.startsWith(END_TIME)) {
                qrResult.promoData.endTime = value;
            } else if (param.startsWith(DISTIBUTOR_ID)) {
                qrResult.distributorData.distributorId = value;
            } else if (param.startsWith(PROMOTION_ID)){
                qrResult.distributorData.promotionId = value;
            }

        } catch (Exception e) {
            // A bad piece, such as a non-numeric itemid, is logged and skipped; fields already set
            // and the other pieces are unaffected.
            LogTool.error(e);
        }
    }

    /**
     * Returns everything after the first "="; with no "=" indexOf gives -1, so the whole string is
     * returned.
     */
    private static String getValue(String str) {
        int index = str.indexOf("=");
        return str.substring(index + 1);
    }

    public static void qrActionWithItemExistCheck(QRResult qrResult, boolean activeSuccess) {
        qrActionWithItemExistCheck(qrResult, activeSuccess, false);
    }

    /**
     * Marks the activation outcome on the result, then does the lookup on the shared executor.
     */
    public static void qrActionWithItemExistCheck(QRResult qrResult, boolean activeSuccess, boolean startsCourse) {
        qrResult.activateSuccess = activeSuccess;
        // With openType 3 or 4, a missing local item is still handled by qrActionWhileExist
        // instead of the not-exist path.
        boolean checkByServer = qrResult.openType != 3 && qrResult.openType != 4;
        //根据 openType 决定本地不存在时是否走联网处理
        VVPApplication.instance.executorService.execute(() -> {
            // Both databases are opened before the try so that the finally block always closes
            // them, whichever path runs.
            BookshelfDBMP mpBookshelf = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP mpViewer = ViewerDBM.getInstance().openDatabase();
            try {
                //检查书籍状态是否存在
                boolean exist = DetailWorker.checkItemExistByItemId(mpBookshelf, qrResult.itemId, qrResult.itemType, qrResult.companyId, qrResult.companyIdentifier, qrResult.itemIdentifier, qrResult, true);
                if (checkByServer && !exist)
                    //本地不存在
                    qrActionWhileNotExist();
                else {
                    //本地已存在
                    qrActionWhileExist(mpBookshelf, mpViewer, qrResult);
                }
            } catch (Exception e) {
                // Any failure reports the generic error with a null entity and Integer.MIN_VALUE
                // as the code.
                QRError(null, Integer.MIN_VALUE);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Receivers read the QRResult under QR_ENTITY and the int code under QR_DATA.
     */
    public static void QRError(QRResult qrResult, int code) {
        Intent intent = new Intent("qr_worker_fail");
        intent.putExtra("QR_ENTITY", qrResult);
        intent.putExtra("QR_DATA", code);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Same extras as QRError, but QR_DATA holds the Serializable payload, which may be null.
     */
    private static void QRSuccess(QRResult qrResult, Serializable s) {
        Intent intent = new Intent("qr_worker_success");
        intent.putExtra("QR_ENTITY", qrResult);
        intent.putExtra("QR_DATA", s);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Sends the failure broadcast only when no network is available; otherwise this method sends
     * nothing.
     */
    private static void qrActionWhileNotExist() {
        if (!RequestWorker.networkIsAvailable()) QRError(null, Integer.MIN_VALUE);
    }

    /**
     * Only BOOK items are loaded for the viewer; any other item type reports success with a null
     * payload. A failed load reports the generic error.
     */
    public static void qrActionWhileExist(BookshelfDBMP mpB, ViewerDBMP mpV, QRResult qrResult) {
        Serializable book;
        try {
            book = ItemTypeHelper.isBook(qrResult.itemType) ? BookStoreAndSetDAO.getInstance().getMyBookForViewer(mpB, mpV, qrResult.itemId) : null;
            QRSuccess(qrResult, book);
        } catch (Exception e) {
            LogTool.error(e);
            QRError(null, Integer.MIN_VALUE);
        }
    }

    /**
     * The side length is 250 dp converted to pixels by the display metrics, so a density of 3
     * gives a 750-pixel square. The code is drawn in black with the given logo.
     */
    public static Bitmap genQRCode(String inviteCode, Bitmap logo) {
        //生成的二维码尺寸
        int qrCodeDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, DimensionTool.getDisplayMetrics());
        //生成二维码
        return QRCodeEncoder.syncEncodeQRCode(inviteCode, qrCodeDimension, Color.BLACK, logo);
    }
}
