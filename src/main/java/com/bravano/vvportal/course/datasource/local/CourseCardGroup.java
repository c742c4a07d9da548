/*
 * Carries one card group's descriptive fields, cover image addresses, package names and storage
 * settings, and can be passed between Android components as a Parcelable. The main constructor
 * also derives detailZipList from cardDetailZip. Parcelling writes every field in declaration
 * order and the list last, and the Parcel constructor reads them back in the same order. The list
 * is therefore restored as it was sent, not split again.
 */
package com.bravano.vvportal.course.datasource.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class CourseCardGroup implements Parcelable {

    public int groupId;
    public String groupIdentify;
    public int libraryId;
    public String groupName;
    public String groupDesc;
    public int groupOnline;
    public int groupDeleted;
    public long createTime;
    public long updateTime;
    public int groupFilterType;
    public String groupCoverUrl;
    public String groupCoverPadXUrl;
    public String groupCoverPadYUrl;
    public int companyId;
    public String groupIntro;
    public String groupIntro2;
    public String signIdf;

    public String cardIndexZip;
    public String cardDetailZip;
    // cardDetailZip split on commas
    public List<String> detailZipList;

    public String headerZip;
    public String footerZip;
    public String ossPath;
    public int encryptType;

    public CourseCardGroup(int groupId, String groupIdentify, int libraryId, String groupName, String groupDesc, int groupOnline, int groupDeleted, long createTime, long updateTime, int groupFilterType, String groupCoverUrl, String groupCoverPadXUrl, String groupCoverPadYUrl, int companyId, String groupIntro, String groupIntro2, String signIdf, String cardIndexZip, String cardDetailZip, String headerZip, String footerZip, String ossPath, int encryptType) {
        this.groupId = groupId;
        this.groupIdentify = groupIdentify;
        this.libraryId = libraryId;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.groupOnline = groupOnline;
        this.groupDeleted = groupDeleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.groupFilterType = groupFilterType;
        this.groupCoverUrl = groupCoverUrl;
        this.groupCoverPadXUrl = groupCoverPadXUrl;
        this.groupCoverPadYUrl = groupCoverPadYUrl;
        this.companyId = companyId;
        this.groupIntro = groupIntro;
        this.groupIntro2 = groupIntro2;
        this.signIdf = signIdf;
        this.cardIndexZip = cardIndexZip;
        this.cardDetailZip = cardDetailZip;
        this.headerZip = headerZip;
        this.footerZip = footerZip;
        this.ossPath = ossPath;
        this.encryptType = encryptType;

        // TextUtils.isEmpty treats null and "" alike, so either leaves detailZipList null rather
        // than empty. For example "a.zip,b.zip" gives ["a.zip", "b.zip"], and trailing commas add
        // no empty entries because split drops them. Arrays.asList returns a fixed-size list, so
        // adding to or removing from it throws.
        if (!TextUtils.isEmpty(cardDetailZip)) {
            detailZipList = Arrays.asList(cardDetailZip.split(","));
        }
    }

    /**
     * True only for encryptType 1; any other value, including 0, returns false.
     */
    public boolean isEncryptOne() {
        return encryptType == 1;
    }

    /**
     * Prints only the id, identify, library id and name; every other field is left out.
     */
    @Override
    public String toString() {
        return "CourseCardGroup{" +
                "groupId=" + groupId +
                ", groupIdentify='" + groupIdentify + '\'' +
                ", libraryId=" + libraryId +
                ", groupName='" + groupName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupId);
        dest.writeString(this.groupIdentify);
        dest.writeInt(this.libraryId);
        dest.writeString(this.groupName);
        dest.writeString(this.groupDesc);
        dest.writeInt(this.groupOnline);
        dest.writeInt(this.groupDeleted);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.groupFilterType);
        dest.writeString(this.groupCoverUrl);
        dest.writeString(this.groupCoverPadXUrl);
        dest.writeString(this.groupCoverPadYUrl);
        dest.writeInt(this.companyId);
        dest.writeString(this.groupIntro);
        dest.writeString(this.groupIntro2);
        dest.writeString(this.signIdf);
        dest.writeString(this.cardIndexZip);
        dest.writeString(this.cardDetailZip);
        dest.writeString(this.headerZip);
        dest.writeString(this.footerZip);
        dest.writeString(this.ossPath);
        dest.writeInt(this.encryptType);
        // Written last, after encryptType, and read last in the Parcel constructor; a null list is
        // written as null and read back as null.
        dest.writeStringList(this.detailZipList);
    }

    /**
     * Does not split cardDetailZip again; detailZipList is taken from the parcel, so it matches
     * whatever the sender held.
     */
    protected CourseCardGroup(Parcel in) {
        this.groupId = in.readInt();
        this.groupIdentify = in.readString();
        this.libraryId = in.readInt();
        this.groupName = in.readString();
        this.groupDesc = in.readString();
        this.groupOnline = in.readInt();
        this.groupDeleted = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.groupFilterType = in.readInt();
        this.groupCoverUrl = in.readString();
        this.groupCoverPadXUrl = in.readString();
        this.groupCoverPadYUrl = in.readString();
        this.companyId = in.readInt();
        this.groupIntro = in.readString();
        this.groupIntro2 = in.readString();
        this.signIdf = in.readString();
        this.cardIndexZip = in.readString();
        this.cardDetailZip = in.readString();
        this.headerZip = in.readString();
        this.footerZip = in.readString();
        this.ossPath = in.readString();
        this.encryptType = in.readInt();
        this.detailZipList = in.createStringArrayList();
    }

    /**
     * Parcelable factory: it rebuilds instances through the protected Parcel constructor and sizes
     * arrays for bulk unparcelling.
     */
    public static final Creator<CourseCardGroup> CREATOR = new Creator<CourseCardGroup>() {
        @Override
        public CourseCardGroup createFromParcel(Parcel source) {
            return new CourseCardGroup(source);
        }

        @Override
        public CourseCardGroup[] newArray(int size) {
            return new CourseCardGroup[size];
        }
    };
}
