/*
 * Five-int value object that CourseLessonRecordDao_Impl stores in course_lesson_record; it can be
 * passed between Android components as a Parcelable or through Java serialization.
 */
package com.bravano.vvportal.course.datasource.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CourseLessonRecord implements Serializable, Parcelable {
    public int courseId;
    public int userId;
    public int unitIndex;
    public int pageIndex;
    public int lessonId;

    public CourseLessonRecord(int courseId, int userId, int unitIndex, int pageIndex, int lessonId) {
        this.courseId = courseId;
        this.userId = userId;
        this.unitIndex = unitIndex;
        this.pageIndex = pageIndex;
        this.lessonId = lessonId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints are written as courseId, userId, unitIndex, pageIndex, lessonId, and the Parcel
        // constructor must read them back in exactly that order.
        dest.writeInt(this.courseId);
        dest.writeInt(this.userId);
        dest.writeInt(this.unitIndex);
        dest.writeInt(this.pageIndex);
        dest.writeInt(this.lessonId);
    }

    protected CourseLessonRecord(Parcel in) {
        this.courseId = in.readInt();
        this.userId = in.readInt();
        this.unitIndex = in.readInt();
        this.pageIndex = in.readInt();
        this.lessonId = in.readInt();
    }

    /**
     * Parcel calls this factory to rebuild records and to create arrays of them.
     */
    public static final Creator<CourseLessonRecord> CREATOR = new Creator<CourseLessonRecord>() {
        @Override
        public CourseLessonRecord createFromParcel(Parcel source) {
            return new CourseLessonRecord(source);
        }

        @Override
        public CourseLessonRecord[] newArray(int size) {
            return new CourseLessonRecord[size];
        }
    };
}
