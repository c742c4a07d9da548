/*
 * Carries the result of resolving a scanned QR code: the target item and company, the code and its
 * status, a server message code, and the kind of code (legacy, canvasser or promo) with its promo
 * and distributor data. The constructor creates empty PromoData and DistributorData and picks
 * CANVASSER or LEGACY from its flag. PROMO can only be set by assigning qrCodeType afterwards.
 * getMessageResId turns messageCode into a string resource for the error shown to the user.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.R;
import com.bravano.vvportal.promo.datasource.DistributorData;
import com.bravano.vvportal.promo.datasource.PromoData;

import java.io.Serializable;

public class QRResult implements Serializable {
    public int userId;
    /**
     * Item and company fields start at -1 or an empty string, which marks an unresolved target.
     */
    public int itemId = -1;
    public int itemType = -1;
    public String itemIdentifier = "";
    public int companyId = -1;
    public String companyIdentifier = "";
    public int openType = -1;

    public String code = "";
    public int status;
    public String qrCode;

    public int messageCode;

    public int lessonId = -1;

    /* 期刊二维码 */
    public int bookType;

    public boolean codeUserUsed;

    /**
     * Values of qrCodeType, tested by isPromo, isLegacy and isCanvasser.
     */
    public abstract static class QRCodeType {
        public static final int LEGACY = 0;//旧的
        public static final int CANVASSER = 1;//拉单员
        public static final int PROMO = 2;//活动
    }

    public int qrCodeType;
    public PromoData promoData;
    public DistributorData distributorData;


    public boolean periodAuthorized = false;
    public boolean activateSuccess;
    //远程通知类型 课程关注
    public boolean isAdClick;
    public PeriodGoods periodGoods;

    /**
     * The canvasser flag picks the code kind: true gives 1 (CANVASSER) and false gives 0 (LEGACY).
     */
    public QRResult(int userId, boolean canvasser) {
        this.userId = userId;
        this.promoData = new PromoData();
        this.distributorData = new DistributorData();

        //区分是否带canvasserid的老的code
        if (canvasser) {
            this.qrCodeType = QRCodeType.CANVASSER;
        } else {
            this.qrCodeType = QRCodeType.LEGACY;
        }
    }

    /**
     * Server codes that getMessageResId maps to strings.
     */
    public abstract static class MessageCode {
        public static final int CODE_90001 = 90001;//参数有误
        public static final int CODE_90002 = 90002;//账号不存在
        public static final int CODE_90003 = 90003;//账号激活失败
        public static final int CODE_90004 = 90004;//账号过期
        public static final int CODE_90005 = 90005;//账号不可用
        public static final int CODE_90006 = 90006;//账号已被激活
        public static final int CODE_90007 = 90007;//积分不足
    }

    @Override
    public String toString() {
        // Prints only the item and company target. userId, code, status and messageCode are left
        // out.
        return "QRResult{" +
                "itemId=" + itemId +
                ", itemType=" + itemType +
                ", itemIdentifier='" + itemIdentifier + '\'' +
                ", companyId=" + companyId +
                ", companyIdentifier='" + companyIdentifier + '\'' +
                ", openType=" + openType +
                '}';
    }

    public boolean isPromo() {
        return qrCodeType == QRCodeType.PROMO;
    }

    public boolean isLegacy() {
        return qrCodeType == QRCodeType.LEGACY;
    }

    public boolean isCanvasser() {
        return qrCodeType == QRCodeType.CANVASSER;
    }

    //用于远程验证码错误消息的资源
    public int getMessageResId() {
        // Codes 90002 to 90007 each get their own string. Any other value, including 90001 and an
        // unset 0, falls to the default and shows the 90001 string.
        int id;
        switch (messageCode) {
            case MessageCode.CODE_90002: {
                id = R.string.qr_err_code_90002;
                break;
            }
            case MessageCode.CODE_90003: {
                id = R.string.qr_err_code_90003;
                break;
            }
            case MessageCode.CODE_90004: {
                id = R.string.qr_err_code_90004;
                break;
            }
            case MessageCode.CODE_90005: {
                id = R.string.qr_err_code_90005;
                break;
            }
            case MessageCode.CODE_90006: {
                id = R.string.qr_err_code_90006;
                break;
            }
            case MessageCode.CODE_90007: {
                id = R.string.qr_err_code_90007;
                break;
            }
            //90000 和 90001 默认
            default: {
                id = R.string.qr_err_code_90001;
                break;
            }
        }
        return id;
    }
}
