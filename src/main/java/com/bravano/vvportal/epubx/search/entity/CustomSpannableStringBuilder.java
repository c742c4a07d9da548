/*
 * Lets spannable text go through Java serialization by packing its characters and spans into
 * Parcel bytes on write, then rebuilding them from those bytes on read.
 */
package com.bravano.vvportal.epubx.search.entity;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CustomSpannableStringBuilder extends SpannableStringBuilder implements Serializable{

    public CustomSpannableStringBuilder() {
        super();
    }

    public CustomSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    // 父类不能序列化：文字和高亮样式经 Parcel 写出、读回
    private void writeObject(ObjectOutputStream out) throws IOException {
        Parcel parcel = Parcel.obtain();
        TextUtils.writeToParcel(this, parcel, 0);
        // Only the marshalled byte array is written, so the parcel can be recycled right after.
        out.writeObject(parcel.marshall());
        parcel.recycle();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the read position is at the end, so it must go back to zero before
        // reading.
        parcel.setDataPosition(0);
        // On deserialization, the no-argument constructor of the non-serializable parent runs, so
        // the builder is empty here and appending restores exactly the saved text.
        append(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
