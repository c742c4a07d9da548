/*
 * Represents one growth measurement (weight, height and head size at time ct) and precomputes its
 * display text. preHandleData formats the date, works out the baby's age in months at ct from the
 * global BabyInfo, and builds colour-spanned value strings. Both constructors call it, so only the
 * six raw fields travel through a Parcel and the display fields are rebuilt on arrival.
 */
package com.bravano.vvportal.baby.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Pair;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.util.UITool;

import java.util.Date;

public class GrowthRecord implements Comparable<GrowthRecord> , Parcelable {

    public int id;
    public int userId;

    public double weight;
    public double height;
    public double headSize;

    public long ct;

    public String timeFormat;
    public int month;
    public float dayOfMonthPercent;

    public String monthStr;
    public SpannableString heightStr;
    public SpannableString weightStr;
    public SpannableString headStr;

    public GrowthRecord(int id, int userId, double weight, double height, double headSize, long ct) {
        this.id = id;
        this.userId = userId;

        this.weight = weight;
        this.height = height;
        this.headSize = headSize;

        this.ct = ct;

        preHandleData(weight, height, headSize, ct);
    }

    private void preHandleData(double weight, double height, double headSize, long ct) {
        timeFormat = DateHelper.getGrowthRecordFormat().format(new Date(ct));

        // Without a loaded BabyInfo, month and dayOfMonthPercent keep their default 0, so monthStr
        // then shows month 0.
        if (VVPApplication.instance.babyInfo != null) {
            Pair<Integer, Float> pair = UITool.calculateRealMonthAndDays(
                    VVPApplication.instance.babyInfo.gestationWeeks,
                    VVPApplication.instance.babyInfo.birthday,
                    ct
            );

            month = pair.first;
            dayOfMonthPercent = pair.second;
        }

        monthStr = VVPApplication.instance.getString(R.string.baby_month_normal, month);

        // Zero or negative values use the alternative strings instead of the formatted number.
        heightStr = setTextRich(height > 0d ? VVPApplication.instance.getString(R.string.baby_info_cm, height) : VVPApplication.instance.getString(R.string.baby_info_cm3));
        weightStr = setTextRich(weight > 0d ? VVPApplication.instance.getString(R.string.baby_info_kg, weight) : VVPApplication.instance.getString(R.string.baby_info_kg3));
        headStr = setTextRich(headSize > 0d ? VVPApplication.instance.getString(R.string.baby_info_cm, headSize) : VVPApplication.instance.getString(R.string.baby_info_cm3));
    }

    private SpannableString setTextRich(String src) {
        // Greys the last two characters; for example, a 6-character string gets the span over
        // indices 4 to 6. Null, or any string of two characters or fewer, becomes an empty
        // SpannableString.
        if (src != null && src.length() > 2) {
            int grey = VVPApplication.instance.getResources().getColor(R.color.c_999999);
            SpannableString s = new SpannableString(src);
            s.setSpan(
                    new ForegroundColorSpan(grey),
                    src.length() - 2,
                    src.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            return s;
        }

        return new SpannableString("");
    }

    @Override
    public int compareTo(GrowthRecord o) {
        // The arguments are swapped so records sort newest first. For ct 100 against ct 200,
        // compare(200, 100) is positive, so the older record sorts after the newer one.
        return Long.compare(o.ct, ct);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw fields are written, and the Parcel constructor must read them back in
        // exactly this order.
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeDouble(this.weight);
        dest.writeDouble(this.height);
        dest.writeDouble(this.headSize);
        dest.writeLong(this.ct);
    }

    protected GrowthRecord(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.weight = in.readDouble();
        this.height = in.readDouble();
        this.headSize = in.readDouble();
        this.ct = in.readLong();

        // The derived strings are recomputed from whatever BabyInfo is present when the record is
        // unparcelled, which may differ from the sender's.
        preHandleData(weight, height, headSize, ct);
    }

    /**
     * Required by Parcelable to recreate records and arrays of records from a Parcel.
     */
    public static final Creator<GrowthRecord> CREATOR = new Creator<GrowthRecord>() {
        @Override
        public GrowthRecord createFromParcel(Parcel source) {
            return new GrowthRecord(source);
        }

        @Override
        public GrowthRecord[] newArray(int size) {
            return new GrowthRecord[size];
        }
    };
}
