/*
 * Parcelable merchant record carrying id, name, count, phone, address and tag, all as strings. The
 * parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.evsatro.center.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 有待收订单的商家，GET_CENTER_WAIT_MERCHANTS 返回
 */
public class CenterMerchant implements Parcelable {

    private String merchant_id;
    private String merchant_name;
    /**
     * A string, so any arithmetic on it needs parsing first.
     */
    private String count;
    private String tel;
    private String address;
    private String tag;

    public CenterMerchant() {
    }

    /**
     * Reads the six strings in the same order as writeToParcel; changing one without the other
     * would put values in the wrong fields.
     */
    protected CenterMerchant(Parcel in) {
        merchant_id = in.readString();
        merchant_name = in.readString();
        count = in.readString();
        tel = in.readString();
        address = in.readString();
        tag = in.readString();
    }

    /**
     * Parcelable needs this public static field to rebuild instances and arrays.
     */
    public static final Creator<CenterMerchant> CREATOR = new Creator<CenterMerchant>() {
        @Override
        public CenterMerchant createFromParcel(Parcel in) {
            return new CenterMerchant(in);
        }

        @Override
        public CenterMerchant[] newArray(int size) {
            return new CenterMerchant[size];
        }
    };

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order fixes the order the parcel constructor must use.
        dest.writeString(merchant_id);
        dest.writeString(merchant_name);
        dest.writeString(count);
        dest.writeString(tel);
        dest.writeString(address);
        dest.writeString(tag);
    }
}
