/*
 * Room entity for course_card_collect rows that is also Parcelable, so it can be passed between
 * Android components. The seven column fields are both stored and parcelled. enable is parcelled
 * but never stored, so an instance read from the database starts with it true. writeToParcel and
 * the Parcel constructor must keep the same field order and types.
 */
package com.bravano.vvportal.course.datasource.local;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "course_card_collect")
public class CourseCardCollect implements Parcelable {
    @ColumnInfo(name = "bookId")
    public int bookId;

    @ColumnInfo(name = "libraryId")
    public int libraryId;

    @ColumnInfo(name = "groupId")
    public int groupId;

    @ColumnInfo(name = "itemId")
    public int itemId;

    /**
     * Sole primary key: rows are unique by collectId alone, regardless of user or book.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "collectId")
    public int collectId;

    @NonNull
    @ColumnInfo(name = "userId")
    public int userId;

    @ColumnInfo(name = "time")
    public long time;

    /**
     * Not a table column; it survives parcelling as one byte, 1 for true and 0 for false.
     */
    @Ignore
    public boolean enable = true;

    public CourseCardCollect(int bookId, int libraryId, int groupId, int itemId, int collectId, int userId, long time) {
        this.bookId = bookId;
        this.libraryId = libraryId;
        this.groupId = groupId;
        this.itemId = itemId;
        this.collectId = collectId;
        this.userId = userId;
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookId);
        dest.writeInt(this.libraryId);
        dest.writeInt(this.groupId);
        dest.writeInt(this.itemId);
        dest.writeInt(this.collectId);
        dest.writeInt(this.userId);
        dest.writeLong(this.time);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value into the wrong field.
     */
    protected CourseCardCollect(Parcel in) {
        this.bookId = in.readInt();
        this.libraryId = in.readInt();
        this.groupId = in.readInt();
        this.itemId = in.readInt();
        this.collectId = in.readInt();
        this.userId = in.readInt();
        this.time = in.readLong();
        this.enable = in.readByte() != 0;
    }

    /**
     * Parcelable factory: it rebuilds instances through the protected Parcel constructor and sizes
     * arrays for bulk unparcelling.
     */
    public static final Creator<CourseCardCollect> CREATOR = new Creator<CourseCardCollect>() {
        @Override
        public CourseCardCollect createFromParcel(Parcel source) {
            return new CourseCardCollect(source);
        }

        @Override
        public CourseCardCollect[] newArray(int size) {
            return new CourseCardCollect[size];
        }
    };
}
