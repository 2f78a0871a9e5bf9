/*
 * Plain bean describing one level: its name, the targets for order count, on-time scale and user
 * grade, the hand order count, the award money, and two calculation descriptions. Every field,
 * numeric ones included, is a string, so screens show the values exactly as received without
 * formatting or rounding. Code that compares a rider's figures with a target must parse both
 * strings first and handle values that fail to parse.
 */
package com.evsatro.model;

/**
 * 等级说明，GET_LEVEL_DESC 返回
 */
public class LevelDesc {

    private String level_name;
    /**
     * The three target_ fields are the thresholds a level lists, and all three are strings rather
     * than numbers.
     */
    private String target_order_count;
    private String target_ontime_scale;
    private String target_user_grade;
    private String hand_order_count;
    private String award_money;
    /**
     * merchant_calc_desc and run_calc_desc are ready-to-show description texts, not values to
     * compute with.
     */
    private String merchant_calc_desc;
    private String run_calc_desc;

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getTarget_order_count() {
        return target_order_count;
    }

    public void setTarget_order_count(String target_order_count) {
        this.target_order_count = target_order_count;
    }

    public String getTarget_ontime_scale() {
        return target_ontime_scale;
    }

    public void setTarget_ontime_scale(String target_ontime_scale) {
        this.target_ontime_scale = target_ontime_scale;
    }

    public String getTarget_user_grade() {
        return target_user_grade;
    }

    public void setTarget_user_grade(String target_user_grade) {
        this.target_user_grade = target_user_grade;
    }

    public String getHand_order_count() {
        return hand_order_count;
    }

    public void setHand_order_count(String hand_order_count) {
        this.hand_order_count = hand_order_count;
    }

    public String getAward_money() {
        return award_money;
    }

    public void setAward_money(String award_money) {
        this.award_money = award_money;
    }

    public String getMerchant_calc_desc() {
        return merchant_calc_desc;
    }

    public void setMerchant_calc_desc(String merchant_calc_desc) {
        this.merchant_calc_desc = merchant_calc_desc;
    }

    public String getRun_calc_desc() {
        return run_calc_desc;
    }

    public void setRun_calc_desc(String run_calc_desc) {
        this.run_calc_desc = run_calc_desc;
    }
}
