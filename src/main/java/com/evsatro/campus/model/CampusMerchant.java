/*
 * Holds a merchant's id and name and lets them travel inside an Intent or Bundle as a Parcelable.
 */
package com.evsatro.campus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 中转模式（campus 接口）收单的商家
 */
public class CampusMerchant implements Parcelable {

    private String merchant_id;
    private String merchant_name;

    public CampusMerchant() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, id then name; changing one order
     * without the other swaps the values.
     */
    protected CampusMerchant(Parcel in) {
        merchant_id = in.readString();
        merchant_name = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CampusMerchant> CREATOR = new Creator<CampusMerchant>() {
        @Override
        public CampusMerchant createFromParcel(Parcel in) {
            return new CampusMerchant(in);
        }

        @Override
        public CampusMerchant[] newArray(int size) {
            return new CampusMerchant[size];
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

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchant_id);
        dest.writeString(merchant_name);
    }
}
