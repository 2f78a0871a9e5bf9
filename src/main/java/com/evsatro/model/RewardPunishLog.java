/*
 * Holds one reward or punishment entry as three strings, log_id, desc and comment, with plain
 * getters and setters; being Serializable, it can be put into Intent extras or Bundles as one
 * object.
 */
package com.evsatro.model;

import java.io.Serializable;

/**
 * 奖惩记录
 */
public class RewardPunishLog implements Serializable {

    private String log_id;
    private String desc;
    private String comment;

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
