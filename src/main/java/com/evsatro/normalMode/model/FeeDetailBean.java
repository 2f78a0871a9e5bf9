/*
 * Serializable pair of text fields, a name and a tips string, forming one entry of a fee
 * breakdown; both are stored exactly as set, null included.
 */
package com.evsatro.normalMode.model;

import java.io.Serializable;

/**
 * 订单费用明细的一项
 */
public class FeeDetailBean implements Serializable {

    private String name;
    private String tips;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
