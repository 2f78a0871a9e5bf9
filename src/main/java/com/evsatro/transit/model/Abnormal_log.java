/*
 * Serializable record of one order exception, holding a creation time and a description as plain
 * strings stored exactly as set; ExceptionTransAdapter shows one row per record.
 */
package com.evsatro.transit.model;

import java.io.Serializable;

/**
 * 中转订单的异常记录
 */
public class Abnormal_log implements Serializable {

    private String create_time;
    private String desc;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
