/*
 * Carries one order as fastjson parses it from the station order list, with nested kep and station
 * objects. The adapter and WaitTakeFragment read its fields for display, the abnormal check and
 * batch selection.
 */
package com.evsatro.campus.model;

/**
 * 中转模式（campus 接口）的订单；isSelected 只在本地使用
 */
public class CampusOrder {

    private String order_id;
    private String station_id;
    private String kep_id;
    /**
     * Counts as present only with a non-empty name; the adapter then offers selection instead of
     * the mark button.
     */
    private Kep kep;
    private Station station;
    /**
     * Exactly "1" marks the order abnormal; such orders cannot be selected or marked and are left
     * out of the counts.
     */
    private String abnormal_status;
    private String abnormal_desc;
    /**
     * Shown with a "#" prefix, or "-" when empty.
     */
    private String order_mark;
    private String order_from;
    /**
     * Displayed in the row's merchant-name field.
     */
    private String get_name;
    /**
     * Without a name, only the phone is displayed.
     */
    private String customer_name;
    private String customer_tel;
    private String customer_address;
    /**
     * Code writes only 0 or 1 here, and WaitTakeFragment sums it to count ticked orders, so it
     * must stay 0 or 1 for that count to hold.
     */
    private int isSelected;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getKep_id() {
        return kep_id;
    }

    public void setKep_id(String kep_id) {
        this.kep_id = kep_id;
    }

    public Kep getKep() {
        return kep;
    }

    public void setKep(Kep kep) {
        this.kep = kep;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public String getAbnormal_status() {
        return abnormal_status;
    }

    public void setAbnormal_status(String abnormal_status) {
        this.abnormal_status = abnormal_status;
    }

    public String getAbnormal_desc() {
        return abnormal_desc;
    }

    public void setAbnormal_desc(String abnormal_desc) {
        this.abnormal_desc = abnormal_desc;
    }

    public String getOrder_mark() {
        return order_mark;
    }

    public void setOrder_mark(String order_mark) {
        this.order_mark = order_mark;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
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

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
