/*
 * Plain bean for one level cycle: its start and end times, the level reached, and the order count,
 * on-time scale and comment score for that cycle.
 */
package com.evsatro.model;

/**
 * 等级周期记录，GET_CYCLE_STAT_DATA 的 list
 */
public class LevelRecord {

    /**
     * The only numeric field. It defaults to 0 when unset, while the string fields default to
     * null.
     */
    private int level_num;
    /**
     * start_time and end_time are kept as strings, so sorting or comparing cycles by time needs
     * parsing first.
     */
    private String start_time;
    private String end_time;
    private String level_name;
    private String order_count;
    /**
     * ontime_scale and comment_score are strings as received, so any maths on them needs parsing.
     */
    private String ontime_scale;
    private String comment_score;

    public int getLevel_num() {
        return level_num;
    }

    public void setLevel_num(int level_num) {
        this.level_num = level_num;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getOrder_count() {
        return order_count;
    }

    public void setOrder_count(String order_count) {
        this.order_count = order_count;
    }

    public String getOntime_scale() {
        return ontime_scale;
    }

    public void setOntime_scale(String ontime_scale) {
        this.ontime_scale = ontime_scale;
    }

    public String getComment_score() {
        return comment_score;
    }

    public void setComment_score(String comment_score) {
        this.comment_score = comment_score;
    }
}
