/*
 * Carries a text value, two ints and a timestamp across a Parcel, rebuilding an Iris from the same
 * field order it writes.
 */
package com.samsung.android.camera.iris;

import android.os.Parcel;
import android.os.Parcelable;

public final class Iris implements Parcelable {
    public static final Creator<Iris> CREATOR = new Creator<Iris>() {
        public Iris createFromParcel(Parcel source) {
            return new Iris(source);
        }

        public Iris[] newArray(int size) {
            return new Iris[size];
        }
    };
    private CharSequence text;
    private int code;
    private int count;
    private long timestamp;

    /**
     * Reads follow writeToParcel's order exactly (string, int, int, long); reordering either side
     * misassigns fields.
     */
    private Iris(Parcel in) {
        this.text = in.readString();
        this.code = in.readInt();
        this.count = in.readInt();
        this.timestamp = in.readLong();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text.toString());
        dest.writeInt(this.code);
        dest.writeInt(this.count);
        dest.writeLong(timestamp);
    }

    /**
     * Zero marks no file descriptors among the written fields.
     */
    public int describeContents() {
        return 0;
    }
}
