/*
 * Holds the data for one course card item and passes it between Android components as a
 * Parcelable. The public constructor copies its arguments and parses the position string into a
 * four-int array. The parcel constructor restores the fields in exactly the order writeToParcel
 * writes them, including the raw string, the parsed array and collect. The predicate methods
 * compare the status fields with the value 1 from the nested constant holders, or check whether an
 * audio file name is present.
 */
package com.bravano.vvportal.course.datasource.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class CourseCardItem implements Parcelable {

    public int itemId;

    public int libraryId;

    public String itemName;

    public String itemIdentify;

    public String signIdf;

    public String zipUrl;

    public int frontListenStatus;

    public int frontRecordTime;

    public String frontListenFile;

    public int backListenStatus;

    public int backRecordTime;

    public String backListenFile;

    public int front;

    public int back;

    public String positionStr;

    /**
     * The public constructor never sets this field, so it is null unless it is assigned directly
     * or restored from a parcel. isCollect allows for that null.
     */
    public CourseCardCollect collect;

    /**
     * Stays null when positionStr is empty or lacks a ';'.
     */
    public int[] position;
    public String ossPath;

    /**
     * Android uses this to rebuild items from a parcel, including arrays of them.
     */
    public static final Creator<CourseCardItem> CREATOR = new Creator<CourseCardItem>() {
        @Override
        public CourseCardItem createFromParcel(Parcel in) {
            return new CourseCardItem(in);
        }

        @Override
        public CourseCardItem[] newArray(int size) {
            return new CourseCardItem[size];
        }
    };

    public boolean isFrontEnable() {
        return front == ContentStatus.Enable;
    }

    public boolean isBackEnable() {
        return back == ContentStatus.Enable;
    }

    public boolean isFrontRecordEnable() {
        return frontListenStatus == RecordStatus.Enable;
    }

    public boolean isBackRecordEnable() {
        return backListenStatus == RecordStatus.Enable;
    }

    /**
     * False both when collect is null and when its enable flag is false.
     */
    public boolean isCollect() {
        return collect != null && collect.enable;
    }

    /**
     * Both a null name and an empty name count as no audio.
     */
    public boolean hasFrontAudio() {
        return !TextUtils.isEmpty(frontListenFile);
    }

    public boolean hasBackAudio() {
        return !TextUtils.isEmpty(backListenFile);
    }

    public CourseCardItem(int libraryId, int itemId, String itemName, String itemIdentify, String signIdf,
                          String position, String zipUrl, int frontListenStatus, int frontRecordTime, String frontListenFile,
                          int backListenStatus, int backRecordTime, String backListenFile, int front, int back, String ossPath) {
        this.ossPath = ossPath;
        this.itemId = itemId;
        this.libraryId = libraryId;
        this.itemName = itemName;
        this.itemIdentify = itemIdentify;
        this.signIdf = signIdf;
        this.zipUrl = zipUrl;
        this.positionStr = position;
        this.frontListenStatus = frontListenStatus;
        this.frontRecordTime = frontRecordTime;
        this.frontListenFile = frontListenFile;
        this.backListenStatus = backListenStatus;
        this.backRecordTime = backRecordTime;
        this.backListenFile = backListenFile;
        this.front = front;
        this.back = back;

        // For example, "10,20;30,40" gives {10,20,30,40}. "10,20" throws at testStrs[1] before the
        // array is assigned, so position stays null. "10,20;x,40" fails after assignment and
        // leaves {10,20,0,0}. Every such failure is caught and printed, so construction never
        // throws because of position.
        try {
            // two comma-separated groups joined by ';', the first two numbers of each are kept
            if (!TextUtils.isEmpty(position)) {
                String[] testStrs = position.split(";");
                String[] before = testStrs[0].split(",");
                String[] after = testStrs[1].split(",");
                int[] testInt = new int[4];
                this.position = testInt;
                testInt[0] = Integer.parseInt(before[0]);
                testInt[1] = Integer.parseInt(before[1]);
                testInt[2] = Integer.parseInt(after[0]);
                testInt[3] = Integer.parseInt(after[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 because the item holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order must match the read order in the parcel constructor one for one; any
        // change here needs the same change there.
        dest.writeInt(libraryId);
        dest.writeInt(itemId);
        dest.writeString(itemName);
        dest.writeString(itemIdentify);
        dest.writeString(signIdf);
        dest.writeString(zipUrl);
        dest.writeInt(frontListenStatus);
        dest.writeInt(frontRecordTime);
        dest.writeString(frontListenFile);
        dest.writeInt(backListenStatus);
        dest.writeInt(backRecordTime);
        dest.writeString(backListenFile);
        dest.writeInt(front);
        dest.writeInt(back);
        dest.writeString(positionStr);
        // writeIntArray accepts a null array, and createIntArray then returns null, so a missing
        // position survives the round trip.
        dest.writeIntArray(position);
        dest.writeString(ossPath);
        dest.writeParcelable(collect, flags);
    }

    protected CourseCardItem(Parcel in) {
        libraryId = in.readInt();
        itemId = in.readInt();
        itemName = in.readString();
        itemIdentify = in.readString();
        signIdf = in.readString();
        zipUrl = in.readString();
        frontListenStatus = in.readInt();
        frontRecordTime = in.readInt();
        frontListenFile = in.readString();
        backListenStatus = in.readInt();
        backRecordTime = in.readInt();
        backListenFile = in.readString();
        front = in.readInt();
        back = in.readInt();
        positionStr = in.readString();
        position = in.createIntArray();
        ossPath = in.readString();
        // The class loader of CourseCardCollect is passed so the nested object can be created when
        // it is read back. A null collect is written and read back as null.
        collect = in.readParcelable(CourseCardCollect.class.getClassLoader());
    }

    /**
     * Holds the value 1 that isFrontEnable and isBackEnable compare with; being abstract, it
     * cannot be instantiated.
     */
    public static abstract class ContentStatus {
        public static final int Enable = 1;
    }

    /**
     * Holds the value 1 that the record-enable checks compare with the listen status fields.
     */
    public static abstract class RecordStatus {
        public static final int Enable = 1;
    }
}
