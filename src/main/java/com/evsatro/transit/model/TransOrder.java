/*
 * Data holder for one order in transit sorting: mark, pickup name, customer name, phone and
 * address, an abnormal status, a Kep object and an integer isSelected. Every field has a plain
 * getter and setter with no checks, and none of them is interpreted here.
 */
package com.evsatro.transit.model;

import com.evsatro.campus.model.Kep;

/**
 * 中转分拣的订单；isSelected 只在本地使用
 */
public class TransOrder {

    private String order_mark;
    private String get_name;
    private String customer_name;
    private String customer_tel;
    private String customer_address;
    /**
     * The abnormal status is kept as text; nothing here maps it to states.
     */
    private String abnormal_status;
    /**
     * The Kep object is stored by reference, so changes made through the getter affect this order.
     */
    private Kep kep;
    /**
     * An int that starts at 0 on construction; no method here decides which values mean selected.
     */
    private int isSelected;

    public String getOrder_mark() {
        return order_mark;
    }

    public void setOrder_mark(String order_mark) {
        this.order_mark = order_mark;
    }

    public String getGet_name() {
        return get_name;
    }

    public void setGet_name(String get_name) {
        this.get_name = get_name;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getAbnormal_status() {
        return abnormal_status;
    }

    public void setAbnormal_status(String abnormal_status) {
        this.abnormal_status = abnormal_status;
    }

    public Kep getKep() {
        return kep;
    }

    public void setKep(Kep kep) {
        this.kep = kep;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
