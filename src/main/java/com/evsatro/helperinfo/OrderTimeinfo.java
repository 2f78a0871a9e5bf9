/*
 * Bean for one delivery-route log entry, with time, name, tel and title as plain strings. time is
 * not parsed, so any sorting or formatting has to happen where the entries are used.
 */
package com.evsatro.helperinfo;

/**
 * 订单配送路线的一条记录，GET_ORDER_LOG 返回
 */
public class OrderTimeinfo {

    private String time;
    private String name;
    private String tel;
    private String title;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
