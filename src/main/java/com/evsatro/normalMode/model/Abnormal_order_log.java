/*
 * Serializable holder for one logged record: a creation time, a contact name and phone, a
 * description, and paired old and new values for distance, customer tag, pickup tag and merchant
 * pay fee. Every field is a String with a plain getter and setter and no checks, so whatever text
 * it is given, null included, is stored and returned unchanged. Because it is Serializable, the
 * whole record can travel in an Intent extra or a Bundle.
 */
package com.evsatro.normalMode.model;

import java.io.Serializable;

/**
 * 订单地址变更的异常记录
 */
public class Abnormal_order_log implements Serializable {

    /**
     * Kept as the text received; nothing here parses or orders it as a time.
     */
    private String create_time;
    private String contact_name;
    private String contact_tel;
    private String desc;
    /**
     * The old_ and new_ fields come in pairs holding the value before and after the recorded
     * change; no method compares the two sides or checks that both are set.
     */
    private String new_distance;
    private String old_distance;
    private String old_customer_tag;
    private String new_customer_tag;
    private String old_get_tag;
    private String new_get_tag;
    /**
     * Fees are text as well, so any arithmetic on old or new fee needs parsing by the caller
     * first.
     */
    private String old_merchant_pay_fee;
    private String new_merchant_pay_fee;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNew_distance() {
        return new_distance;
    }

    public void setNew_distance(String new_distance) {
        this.new_distance = new_distance;
    }

    public String getOld_distance() {
        return old_distance;
    }

    public void setOld_distance(String old_distance) {
        this.old_distance = old_distance;
    }

    public String getOld_customer_tag() {
        return old_customer_tag;
    }

    public void setOld_customer_tag(String old_customer_tag) {
        this.old_customer_tag = old_customer_tag;
    }

    public String getNew_customer_tag() {
        return new_customer_tag;
    }

    public void setNew_customer_tag(String new_customer_tag) {
        this.new_customer_tag = new_customer_tag;
    }

    public String getOld_get_tag() {
        return old_get_tag;
    }

    public void setOld_get_tag(String old_get_tag) {
        this.old_get_tag = old_get_tag;
    }

    public String getNew_get_tag() {
        return new_get_tag;
    }

    public void setNew_get_tag(String new_get_tag) {
        this.new_get_tag = new_get_tag;
    }

    public String getOld_merchant_pay_fee() {
        return old_merchant_pay_fee;
    }

    public void setOld_merchant_pay_fee(String old_merchant_pay_fee) {
        this.old_merchant_pay_fee = old_merchant_pay_fee;
    }

    public String getNew_merchant_pay_fee() {
        return new_merchant_pay_fee;
    }

    public void setNew_merchant_pay_fee(String new_merchant_pay_fee) {
        this.new_merchant_pay_fee = new_merchant_pay_fee;
    }
}
