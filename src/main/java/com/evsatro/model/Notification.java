/*
 * Serializable bean for one team or system message, so that a message can be passed to a detail
 * screen in an extra. Fields carry the server's key names.
 */
package com.evsatro.model;

import java.io.Serializable;

/**
 * 通知（团队/系统消息）
 */
public class Notification implements Serializable {

    /**
     * An int type code, unlike status, which is kept as a string; code comparing them must use the
     * matching type.
     */
    private int notice_type;
    private String status;
    private String title;
    private String content;
    /**
     * create_time is a string, so ordering messages by time needs parsing first.
     */
    private String create_time;
    /**
     * Some messages carry a trade number alongside their text; null when the message has none.
     */
    private String trade_no;

    public int getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }
}
