/*
 * Fixed result of one continuous-scan attempt, built through the nested Builder and passed between
 * components as a Parcelable. Each Builder setter stores one value and returns the builder for
 * chaining. build() copies all five values into a new instance, so later builder changes do not
 * touch it. writeToParcel and the Parcel constructor must list the fields in the same order,
 * because a Parcel carries no field names.
 */
package com.evsatro.center.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连续扫码的一条结果（成功或失败），code 是扫到的二维码内容
 */
public class ScanResultOrder implements Parcelable {

    private boolean isSuc;
    private String orderNum;
    private String tradeNo;
    private String reasonDesc;
    private String code;

    private ScanResultOrder(Builder builder) {
        isSuc = builder.isSuc;
        orderNum = builder.orderNum;
        tradeNo = builder.tradeNo;
        reasonDesc = builder.reasonDesc;
        code = builder.code;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a byte for isSuc (any non-zero value is
     * true), then orderNum, tradeNo, reasonDesc and code. Adding a field means adding it at the
     * same position in both places.
     */
    protected ScanResultOrder(Parcel in) {
        isSuc = in.readByte() != 0;
        orderNum = in.readString();
        tradeNo = in.readString();
        reasonDesc = in.readString();
        code = in.readString();
    }

    public static final Creator<ScanResultOrder> CREATOR = new Creator<ScanResultOrder>() {
        @Override
        public ScanResultOrder createFromParcel(Parcel in) {
            return new ScanResultOrder(in);
        }

        @Override
        public ScanResultOrder[] newArray(int size) {
            return new ScanResultOrder[size];
        }
    };

    public boolean isSuc() {
        return isSuc;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, because it is read back as a byte and compared
        // against zero.
        dest.writeByte((byte) (isSuc ? 1 : 0));
        dest.writeString(orderNum);
        dest.writeString(tradeNo);
        dest.writeString(reasonDesc);
        dest.writeString(code);
    }

    public static class Builder {
        private boolean isSuc;
        private String orderNum;
        private String tradeNo;
        private String reasonDesc;
        private String code;

        public Builder setIsSuc(boolean isSuc) {
            this.isSuc = isSuc;
            return this;
        }

        public Builder setOrderNum(String orderNum) {
            this.orderNum = orderNum;
            return this;
        }

        public Builder setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
            return this;
        }

        public Builder setReasonDesc(String reasonDesc) {
            this.reasonDesc = reasonDesc;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public ScanResultOrder build() {
            return new ScanResultOrder(this);
        }
    }
}
