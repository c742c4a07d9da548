/*
 * Five-int value object that CourseCardRecordDao_Impl stores in course_card_record; it can be
 * passed between Android components as a Parcelable or through Java serialization.
 */
package com.bravano.vvportal.course.datasource.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CourseCardRecord implements Parcelable, Serializable {

    public int courseId;
    public int userId;
    public int lessonId;
    public int cardIndex;
    public int cardSize;

    public CourseCardRecord(int courseId, int userId, int lessonId, int cardIndex, int cardSize) {
        this.courseId = courseId;
        this.userId = userId;
        this.lessonId = lessonId;
        this.cardIndex = cardIndex;
        this.cardSize = cardSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below reads back in the
        // same order; changing one without the other shifts every later value.
        dest.writeInt(this.courseId);
        dest.writeInt(this.userId);
        dest.writeInt(this.lessonId);
        dest.writeInt(this.cardIndex);
        dest.writeInt(this.cardSize);
    }

    protected CourseCardRecord(Parcel in) {
        this.courseId = in.readInt();
        this.userId = in.readInt();
        this.lessonId = in.readInt();
        this.cardIndex = in.readInt();
        this.cardSize = in.readInt();
    }

    /**
     * Parcel uses this factory to rebuild records and to allocate typed arrays of them.
     */
    public static final Creator<CourseCardRecord> CREATOR = new Creator<CourseCardRecord>() {
        @Override
        public CourseCardRecord createFromParcel(Parcel source) {
            return new CourseCardRecord(source);
        }

        @Override
        public CourseCardRecord[] newArray(int size) {
            return new CourseCardRecord[size];
        }
    };
}
