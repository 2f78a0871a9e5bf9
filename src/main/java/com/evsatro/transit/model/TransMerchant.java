/*
 * Serializable merchant with an id, a name, an integer mark and a first letter, sortable by first
 * letter. In compareTo, "#" goes after every other letter, and everything else is ordered by plain
 * string comparison. CollectMerchantTransAdapter treats a mark of 1 as marked and any other value
 * as unmarked.
 */
package com.evsatro.transit.model;

import java.io.Serializable;

/**
 * 中转商家；firstLetter 只在本地使用（拼音首字母，用于排序和侧边栏）
 */
public class TransMerchant implements Serializable, Comparable<TransMerchant> {

    private String merchant_id;
    private String merchant_name;
    private int mark;
    private String firstLetter;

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

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * 按拼音首字母排序，"#"（名称为空）排在字母之后
     */
    @Override
    public int compareTo(TransMerchant o) {
        // When exactly one side is "#", that side goes last: "#" against "B" returns 1. Otherwise
        // String.valueOf turns a null letter into the text "null", so it is ordered as that word
        // instead of throwing; "A" against "C" returns a negative number.
        if ("#".equals(firstLetter) != "#".equals(o.firstLetter)) {
            return "#".equals(firstLetter) ? 1 : -1;
        }
        return String.valueOf(firstLetter).compareTo(String.valueOf(o.firstLetter));
    }
}
