/*
 * Local log row stored with LitePal. Extending LitePalSupport gives each instance its save and
 * delete methods, and each private field maps to a column. The class has only setters, so rows are
 * filled and saved through it and read back by other means.
 */
package com.evsatro.model;

import org.litepal.crud.LitePalSupport;

/**
 * 推送和页面事件的本地日志（LitePal 表），只保留当天的记录
 */
public class LogEvent extends LitePalSupport {

    private String deviceId;
    private String phoneVersion;
    /**
     * An int column, unlike the other fields, so an unset value is saved as 0 rather than null.
     */
    private int phoneBattery;
    private String appFlag;
    private String appInfo;
    private String userTel;
    private String topics;
    private String event;
    /**
     * time and date are separate string columns, so rows of one day can be matched by comparing
     * date alone.
     */
    private String time;
    private String date;
    /**
     * The push registration ID saved with the event.
     */
    private String registrationID;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public void setPhoneBattery(int phoneBattery) {
        this.phoneBattery = phoneBattery;
    }

    public void setAppFlag(String appFlag) {
        this.appFlag = appFlag;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }
}
