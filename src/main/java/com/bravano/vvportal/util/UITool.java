/*
 * Static Android UI helpers. A click debouncer keeps an in-memory last-click time that is loaded
 * from and saved to AppPreference. Orientation helpers lock the screen before a login or purchase
 * screen and undo the lock afterwards, choosing per activity type, book orientation code and
 * whether the device is a pad. Other helpers hide the soft keyboard and system bars, size text by
 * laying out a throwaway TextView, parse colors with a black fallback, and turn two millisecond
 * timestamps into an adjusted age in months through the shared getAge routine.
 */
package com.bravano.vvportal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.AppPreference;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class UITool {
    /**
     * In-memory time of the last accepted click, in ms; zero means it has not been loaded yet, so
     * the first check reads the stored value.
     */
    private static long lastClickTime;
    /**
     * Separate in-memory timestamp, but it is read from and written to the same stored preference
     * value that lastClickTime uses.
     */
    private static long fakeLastClickTime;

    /**
     * Returns true when the call comes within clickTime ms of the last accepted click. Only
     * accepted clicks move the timestamp, so taps are measured against the first tap, not the
     * previous one. Example with last=1000 and clickTime=500: a tap at 1300 returns true and keeps
     * 1000; a tap at 1600 returns false and stores 1600.
     */
    private static boolean quickClick(long clickTime) {
        if (lastClickTime == 0)
            lastClickTime = AppPreference.getLastClickTime();
        long time = System.currentTimeMillis();
        // A stored time in the future, for example after the clock moved back, is clamped to now.
        // The difference is then 0, so this tap counts as quick and taps resume after one interval
        // instead of being blocked for the whole gap.
        if (time < lastClickTime)
            lastClickTime = time;
        if (time - lastClickTime < clickTime)
            return true;
        else {
            lastClickTime = time;
            AppPreference.putLastClickTime(lastClickTime);
            return false;
        }
    }

    /**
     * Same logic as quickClick but over fakeLastClickTime, so the two in-memory timestamps move
     * independently while sharing storage.
     */
    private static boolean fakeQuickClick(long clickTime) {
        if (fakeLastClickTime == 0)
            fakeLastClickTime = AppPreference.getLastClickTime();
        long time = System.currentTimeMillis();
        if (time < fakeLastClickTime)
            fakeLastClickTime = time;
        if (time - fakeLastClickTime < clickTime)
            return true;
        else {
            fakeLastClickTime = time;
            AppPreference.putLastClickTime(fakeLastClickTime);
            return false;
        }
    }

    /**
     * Uses the application's EPUB-specific interval instead of the general clickAbleTime.
     */
    public static boolean epubQuickClick() {
        return quickClick(VVPApplication.instance.clickAbleTimeEpubX);
    }

    public static boolean quickClick() {
        return quickClick(VVPApplication.instance.clickAbleTime);
    }

    public static boolean fakeQuickClick() {
        return fakeQuickClick(VVPApplication.instance.clickAbleTime);
    }

    public static void setScreenPort(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setScreenUnspecified(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void setScreenSensorLandscape(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * On pads the current requested orientation is left unchanged.
     */
    public static void setScreenPortAtPhone(Activity act) {
        if (!DimensionTool.isPad()) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Before a login or purchase screen: video lessons in the multimedia viewer and pads in other
     * screens are locked to portrait, books follow their orientation code, and phones outside a
     * viewer are left as they are.
     */
    public static void setScreenWhenLoginBuy(VVPTokenActivity act) {
        if (act.isViewerAct()) {
            if (act instanceof MultimediaActivity) {
                boolean currentLessonIsVideo = ((MultimediaActivity) act).currentLessonIsVideo();
                if (currentLessonIsVideo) {
                    setScreenPort(act);
                }
            } else if (act instanceof BookActivity) {
                setBookScreenLoginBuy((BookActivity) act);
            } else {
                if (DimensionTool.isPad()) {
                    setScreenPort(act);
                }
            }
        } else {
            if (DimensionTool.isPad()) {
                setScreenPort(act);
            }
        }
    }

    /**
     * Undoes setScreenWhenLoginBuy branch by branch: video lessons ask the multimedia activity to
     * pick its own orientation again, books are restored by orientation code, and pads go back to
     * unspecified.
     */
    public static void resetScreenWhenLoginBuy(VVPTokenActivity act) {
        if (act.isViewerAct()) {
            if (act instanceof MultimediaActivity) {
                MultimediaActivity multimediaActivity = (MultimediaActivity) act;
                boolean currentLessonIsVideo = multimediaActivity.currentLessonIsVideo();
                if (currentLessonIsVideo) {
                    multimediaActivity.requestScreenOrientation();
                }
            } else if (act instanceof BookActivity) {
                BookActivity bookActivity = (BookActivity) act;
                resetBookScreenLoginBuy(bookActivity);
            } else {
                if (DimensionTool.isPad()) {
                    setScreenUnspecified(act);
                }
            }
        } else {
            if (DimensionTool.isPad()) {
                setScreenUnspecified(act);
            }
        }
    }

    /**
     * bookOrientation codes: 1 locks portrait only on pads, 2 changes nothing, 3 always locks, 4
     * locks only when isRatioFitPPT is set, and any other value locks.
     */
    private static void setBookScreenLoginBuy(BookActivity act) {
        int bookOrientation = act.bookState.bookOrientation;
        switch (bookOrientation) {
            case 1:
                if (DimensionTool.isPad()) {
                    setScreenPort(act);
                }
                break;
            case 2:
                break;
            case 3:
                setScreenPort(act);
                break;
            case 4:
                if (act.bookState.isRatioFitPPT) {
                    setScreenPort(act);
                }
                break;
            default:
                setScreenPort(act);
        }
    }

    /**
     * Mirrors setBookScreenLoginBuy code for code, so every case that was locked to portrait is
     * released: 3 and 4 go back to sensor landscape, 1 on pads and unknown codes go back to
     * unspecified.
     */
    private static void resetBookScreenLoginBuy(BookActivity act) {
        int bookOrientation = act.bookState.bookOrientation;
        switch (bookOrientation) {
            case 1:
                if (DimensionTool.isPad()) {
                    setScreenUnspecified(act);
                }
                break;
            case 2:
                break;
            case 3:
                setScreenSensorLandscape(act);
                break;
            case 4:
                if (act.bookState.isRatioFitPPT) {
                    setScreenSensorLandscape(act);
                }
                break;
            default:
                setScreenUnspecified(act);
        }
    }

    /**
     * Does nothing when the activity is null or no view has focus.
     */
    public static void hideInput(Activity act) {
        if (act != null)
            hideInput(act.getCurrentFocus());
    }

    public static void hideInput(Dialog dialog) {
        if (dialog != null)
            hideInput(dialog.getCurrentFocus());
    }

    /**
     * InputMethodManager needs the focused view's window token, and a detached view has none, so
     * the call is skipped. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
     */
    private static void hideInput(View v) {
        if (v != null) {
            IBinder token = v.getWindowToken();
            if (token != null) {
                InputMethodManager imm = (InputMethodManager) VVPApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * From KitKat on, IMMERSIVE_STICKY lets a swipe show the bars for a moment before they hide
     * again. Older versions get the same flags without it.
     */
    public static void hideSystemUI(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set by hideSystemUI at once.
     */
    public static void showSystemUI(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Both specs are UNSPECIFIED, so the text wraps only at explicit line breaks and the result is
     * its natural {width, height} in pixels.
     */
    public static int[] measureTextView(Context context, String text, int textSizeSp) {
        TextView rtv = new TextView(context);
        rtv.setText(text);
        rtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rtv.measure(spec, spec);
        return new int[]{rtv.getMeasuredWidth(), rtv.getMeasuredHeight()};
    }

    /**
     * The width is unconstrained while the height is capped at the given height with AT_MOST. Only
     * the width is returned.
     */
    public static int measureTextViewWidth(Context context, String text, int textSizeSp, int height) {
        TextView rtv = new TextView(context);
        rtv.setText(text);
        rtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        rtv.measure(widthSpec, heightSpec);
        return rtv.getMeasuredWidth();
    }

    public static int[] measureTextViewHeight(Context context, String text, int textSizeSp, int width) {
        return measureTextViewHeight(context, text, textSizeSp, TypedValue.COMPLEX_UNIT_SP, width, false);
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT_* constant. Returns {height in px, line count} for the
     * text wrapped to the given width.
     */
    public static int[] measureTextViewHeight(Context context, String text, int size, int unit, int width, boolean singleLine) {
        TextView rtv = new TextView(context);
        rtv.setText(text);
        rtv.setTextSize(unit, size);
        if (singleLine) {
            rtv.setMaxLines(1);
        }
        // AT_MOST lets short text come out narrower than width while longer text wraps at width.
        // The unbounded height keeps every line in the count.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rtv.measure(widthSpec, heightSpec);
        return new int[]{rtv.getMeasuredHeight(), rtv.getLineCount()};
    }

    /**
     * Like the sp overload of measureTextViewHeight, but setLineSpacing(spacingAdd, spacingMult)
     * is applied first, so the height includes the extra spacing.
     */
    public static int[] measureTextViewHeightWithLineSpacing(Context context, String text, int textSizeSp, int width, float spacingAdd, float spacingMult) {
        return measureTextViewHeightWithLineSpacing(context, text, textSizeSp, TypedValue.COMPLEX_UNIT_SP, width, false, spacingAdd, spacingMult);
    }

    private static int[] measureTextViewHeightWithLineSpacing(Context context, String text, int size, int unit, int width, boolean singleLine, float spacingAdd, float spacingMult) {
        TextView rtv = new TextView(context);
        rtv.setText(text);
        rtv.setTextSize(unit, size);
        rtv.setLineSpacing(spacingAdd, spacingMult);
        if (singleLine) {
            rtv.setMaxLines(1);
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rtv.measure(widthSpec, heightSpec);
        return new int[]{rtv.getMeasuredHeight(), rtv.getLineCount()};
    }

    /**
     * Only strings starting with "#" are parsed. Null, empty, unprefixed or unparsable input gives
     * Color.BLACK, so "#FF0000" yields red while "FF0000" yields black.
     */
    public static int getColorInt(String colorStr) {
        int i = Color.BLACK;
        try {
            if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {
                i = Color.parseColor(colorStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Whole months of age; when adjustedMonth is below 37, (37 - adjustedMonth) / 4 months are
     * subtracted before rounding. Example: age 5 years 2 months is 62; adjustedMonth 33 gives 62 -
     * 1 = 61, adjustedMonth 35 gives 61.5, which Math.round turns into 62. Leftover days are
     * ignored.
     */
    public static int calculateRealMonth(int adjustedMonth,long birthDay,long nowDay){
        int[] i=getAge(birthDay,nowDay).first;
        int realMonth=i[0]*12+i[1];//format to month
        float realMonthInt=adjustedMonth<37?realMonth-(37-adjustedMonth)/4.0f:realMonth;//have the adjusted month
        int realMonthF = Math.round(realMonthInt);
        return realMonthF;
    }

    /**
     * Same month figure as calculateRealMonth, paired with getAge's leftover days as a fraction of
     * a month.
     */
    public static Pair<Integer,Float> calculateRealMonthAndDays(int adjustedMonth, long birthDay, long nowDay){
        Pair<int[], Float> p  =getAge(birthDay,nowDay);
        int realMonth=p.first[0]*12+p.first[1];//format to month
        float realMonthInt=adjustedMonth<37?realMonth-(37-adjustedMonth)/4.0f:realMonth;//have the adjusted month
        int realMonthF = Math.round(realMonthInt);
        return new Pair<>(realMonthF,p.second);
    }

    /**
     * Calendar age {years, months, days} in the default time zone, plus days divided by the month
     * length used. Example: born on day 15 of month 3, today is day 10 of month 1 four years
     * later. Months go negative, so years become 3 and months 12 - 3 + 1 - 1 = 9. Days are
     * borrowed from the 31-day previous month, 31 - 15 + 10 = 26, giving a fraction of 26/31.
     */
    private static Pair<int[],Float> getAge(long birthDay,long today){
        Calendar cal=Calendar.getInstance();
        Calendar cal2=Calendar.getInstance();
        cal.setTime(new Date(birthDay));
        cal2.setTime(new Date(today));
        int yearDay=cal.get(Calendar.YEAR);
        int monthDay=cal.get(Calendar.MONTH)+1;
        int dayDay=cal.get(Calendar.DAY_OF_MONTH);
        int yearNow=cal2.get(Calendar.YEAR);
        int monthNow=cal2.get(Calendar.MONTH)+1;
        int dayNow=cal2.get(Calendar.DAY_OF_MONTH);
        // Starts as the length of today's month and is replaced by the previous month's length
        // when days are borrowed. It is the divisor of the fraction.
        int endDay=cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
        int yearInt=yearNow-yearDay;
        int monthInt=monthNow-monthDay;
        int dayInt;
        // The birth month has not come round yet this year, so one year is borrowed and the months
        // are counted across the year boundary, minus one more if the birth day has not been
        // reached.
        if(monthInt<0){
            yearInt=yearInt-1;
            monthInt=12-monthDay+monthNow;
            if(dayNow<dayDay){
                monthInt=monthInt-1;
            }
        }else if(monthInt==0&&dayNow<dayDay){
            yearInt=yearInt-1;
            monthInt=12-1;
        }else if(monthInt>0&&dayNow<dayDay){
            monthInt=monthInt-1;
        }
        if(dayNow>dayDay){
            dayInt=dayNow-dayDay;
        }else if(dayNow<dayDay){
            // Borrowed days run from the birth day-of-month to the end of the previous month, then
            // add today's day-of-month.
            cal2.add(Calendar.MONTH,-1);
            endDay=cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
            dayInt=endDay-dayDay+dayNow;
        }else{
            if(monthInt==12){
                yearInt+=1;
                monthInt=0;
            }
            dayInt=0;
        }
        // Fraction of a month in the leftover days, at least 0.
        float daysF=dayInt*1.0f/endDay;
        return new Pair<>(new int[]{yearInt,monthInt,dayInt},daysF);
    }

    /**
     * Pads choose the image by current orientation; phones use one image for both orientations.
     */
    public static void setWelBg(ImageView imgV) {
        if (DimensionTool.isPad()) {
            if (DimensionTool.isLandscape()) {
                imgV.setImageResource(R.mipmap.bg_welcome_pad_land);
            } else {
                imgV.setImageResource(R.mipmap.bg_welcome_pad);
            }
        } else {
            imgV.setImageResource(R.mipmap.bg_welcome_phone);
        }
    }
}
