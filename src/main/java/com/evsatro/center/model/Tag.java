/*
 * Tag with an id and a name that works both as a Parcelable and as Serializable, so it can travel
 * in a Parcel or inside a serialized CenterOrder. The public no-argument constructor and the
 * setters let it be filled field by field. The Parcel constructor reads tag_id and then tag_name,
 * the same order in which writeToParcel writes them.
 */
package com.evsatro.center.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 集中配送订单的标签
 */
public class Tag implements Parcelable, Serializable {

    private String tag_id;
    private String tag_name;

    public Tag() {
    }

    protected Tag(Parcel in) {
        tag_id = in.readString();
        tag_name = in.readString();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag_id);
        dest.writeString(tag_name);
    }
}
