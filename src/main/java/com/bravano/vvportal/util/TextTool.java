/*
 * Text and price display helpers for TextViews, plus input checks for accounts, passwords and
 * student numbers. Blank or literal "null" strings are treated as empty throughout. Prices come
 * from Book and PeriodGoods fields: team-buy price first, then a timed discount that applies only
 * while VVPApplication.instance.serverTime lies inside its window, then the normal price. The
 * original-price setters toggle strike-through on the view's Paint each time, so a reused view
 * never keeps a stale strike.
 */
package com.bravano.vvportal.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.PeriodGoods;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextTool {
    /**
     * Looks up the resource string through the application instance, then applies the same
     * blank/"null" rule as the String overload.
     */
    public static void setText(TextView textView, int strId) {
        String str = VVPApplication.instance.getString(strId);
        setText(textView, str);
    }

    public static void setText(TextView textView, int strId, Object... formatArgs) {
        String str = VVPApplication.instance.getString(strId, formatArgs);
        setText(textView, str);
    }

    /**
     * Shows "" instead of a blank value or the literal text "null".
     */
    public static void setText(TextView textView, String str) {
        if (TextTool.stringIsValid(str)) {
            textView.setText(str);
        } else {
            textView.setText("");
        }
    }

    public static boolean stringIsValid(String str) {
        return !TextUtils.isEmpty(str) && !str.equals("null");
    }

    /**
     * Accepts either 11 digits beginning with 1 or an e-mail form whose final label has 2 to 4
     * letters.
     */
    public static boolean checkAccount(String account) {
        Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
        Matcher matcher = pattern.matcher(account);
        if (matcher.matches()) {
            return true;
        } else {
            pattern = Pattern.compile("^[A-Z0-9a-z\\._%+-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}$");
            matcher = pattern.matcher(account);
            return matcher.matches();
        }
    }

    public static String checkStrEmpty(String source) {
        if (TextUtils.isEmpty(source) || source.equals("null")) {
            return "";
        } else {
            return source;
        }
    }

    /**
     * Returns true when the password is NOT 6 to 16 characters long; '.' does not match line
     * terminators.
     */
    public static boolean oldPasswordNotValid(String password) {
        Pattern pattern = Pattern.compile("^.{6,16}$");
        return !pattern.matcher(password).matches();
    }

    /**
     * Returns true when the password is invalid, despite the local name valid. Length is checked
     * first; in the stage environment a letter and a digit are also required. Example: "abcdef"
     * passes the length and letter tests but has no digit, so it returns true.
     */
    public static boolean passwordNotValid(String password) {
        Pattern pattern = Pattern.compile("^.{6,16}$");
        boolean valid = !pattern.matcher(password).matches();
        if (!valid && Const.isStageEnv) {
            pattern = Pattern.compile(".*[a-zA-Z]+.*");
            valid = !pattern.matcher(password).matches();
            if(!valid) {
                pattern = Pattern.compile(".*[0-9]+.*");
                valid = !pattern.matcher(password).matches();
            }
        }
        return valid;
    }

    public static boolean stuNumIsValid(String source) {
        // Only ASCII letters and digits; an empty string also matches.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
        Matcher matcher = pattern.matcher(source);
        return matcher.matches();
    }

    public static void setCurPriceRmb(Resources resources, TextView tv_cur_price, double priceRMB) {
        // A price of exactly 0 shows four spaces instead of a formatted price, which keeps the
        // line's height.
        if (priceRMB == 0.0) {
            tv_cur_price.setText("    ");
        } else {
            tv_cur_price.setText(resources.getString(R.string.sts_13006, priceRMB));
        }
    }

    /**
     * Returns whether a price is shown. The flags are reset to anti-alias only for 0, so a
     * recycled view loses an earlier strike-through.
     */
    public static boolean setOriPriceRmb(Resources resources, TextView tv_original_price, double priceRMB) {
        if (priceRMB == 0.0) {
            tv_original_price.setText("    ");
            tv_original_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            return false;
        } else {
            setText(tv_original_price, resources.getString(R.string.sts_13006, priceRMB));
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            return true;
        }
    }

    /**
     * Also hides the original price when it is not above the current price, since striking it
     * through would show no saving.
     */
    public static boolean setOriPriceRmbWithCurCompare(Resources resources, TextView tv_original_price, double priceRMB, double priceCur) {
        if (priceRMB == 0.0 || priceRMB <= priceCur) {
            tv_original_price.setText("    ");
            tv_original_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            return false;
        } else {
            setText(tv_original_price, resources.getString(R.string.sts_13006, priceRMB));
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            return true;
        }
    }

    public static void setPartPrice(Resources resources, TextView tv_original_price, TextView tv_cur_price, double priceRC, double priceCC) {
        // Gives up to two decimals with no trailing zeros: 12.5 stays "12.5" and 12.0 becomes
        // "12".
        DecimalFormat df = new DecimalFormat("#.##");
        String r = df.format(priceRC);
        String c = df.format(priceCC);

        String curPrice;

        // A non-zero discounted price that is not above the regular price shows the regular one
        // struck through; equal prices also take this branch.
        if (priceCC != 0.0 && priceCC <= priceRC) {
            tv_original_price.setVisibility(View.VISIBLE);
            TextTool.setText(tv_original_price, r + VVPApplication.instance.appInfo.coinName);
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            curPrice = c + VVPApplication.instance.appInfo.coinName;
        } else {
            curPrice = r + VVPApplication.instance.appInfo.coinName;
            tv_original_price.setVisibility(View.INVISIBLE);
        }

        String curPriceStr = resources.getString(R.string.select_cur_price, curPrice);
        SpannableString partDiscountPriceSpan = new SpannableString(curPriceStr);

        String startRStr = resources.getString(R.string.select_cur_price);
        // The colour starts where the format placeholder begins in the template, so the template
        // must contain '%' or substring throws. This assumes the text before the placeholder is
        // the same after formatting.
        startRStr = startRStr.substring(0, startRStr.indexOf("%"));

        partDiscountPriceSpan.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_2)), startRStr.length(), curPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_cur_price.setText(partDiscountPriceSpan);
    }

    /**
     * A team-buy price on the default period goods takes priority; otherwise the timed discount
     * rules apply.
     */
    public static double calculateBookCurPrice(Book book) {
        return book.defPG != null && book.defPG.isTeamBuyEnable() ? book.defPG.teamPrice : calculateDiscountPrice(book);
    }

    /**
     * With team buying on, the discounted price becomes the original to compare against, because
     * the team price is the current one.
     */
    public static double calculateBookOriPrice(Book book) {
        double oriPrice = book.oriPrice;
        return book.defPG != null && book.defPG.isTeamBuyEnable() ? calculateDiscountPrice(book) : oriPrice;
    }

    public static double calculateDiscountPrice(Book book) {
        double curPrice = book.curPrice;
        return book.defPG != null && book.defPG.discountEnable() ? getDiscountOrOriginPrice(book.discountStart, book.discountEnd, book.discountPrice, curPrice) : curPrice;
    }

    /**
     * Returns {part, whole}. Each is 0 when the goods are not sold that way, and only the whole
     * price considers team buying.
     */
    public static double[] calculateDiscountPrice(PeriodGoods goods) {
        double part = goods.isSalePart() ? (goods.partDiscountEnable() ? getDiscountOrOriginPrice(goods.partDiscountStart, goods.partDiscountEnd, goods.partDiscountPrice, goods.partPrice) : goods.partPrice) : 0.0;
        double whole = goods.isSaleWhole() ? (goods.isTeamBuyEnable() ? goods.teamPrice : (goods.discountEnable() ? getDiscountOrOriginPrice(goods.discountStart, goods.discountEnd, goods.discountPrice, goods.curPrice) : goods.curPrice)) : 0.0;
        return new double[]{part, whole};
    }

    /**
     * The discount applies only when start, end and price are all non-zero and the server time
     * lies strictly between start and end. Example: start 100, end 200: time 150 gives the
     * discount, while time 100 or 200 gives curPrice.
     */
    private static double getDiscountOrOriginPrice(long discountStart, long discountEnd, double discountPrice, double curPrice) {
        return discountStart == 0 || discountEnd == 0 || discountPrice == 0 || VVPApplication.instance.serverTime <= discountStart || VVPApplication.instance.serverTime >= discountEnd ? curPrice : discountPrice;
    }

    /**
     * Falls back to the full name when the short name is blank or "null".
     */
    public static void setBookNameWithShortName(TextView textView, Goods goods) {
        if (TextTool.stringIsValid(goods.shortName)) {
            setText(textView, goods.shortName);
        } else {
            setGoodsName(textView, goods);
        }
    }

    public static void setGoodsName(TextView textView, Goods goods) {
        setText(textView, goods.name);
    }
}
