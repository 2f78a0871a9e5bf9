/*
 * Holds process-wide login and session state in the single enum constant INSTANCE, so every caller
 * shares one copy for the life of the process. The values are plain fields with no
 * synchronization. latitude and longitude are 0.0 until set. logout resets the login fields and
 * both flags and empties tags, but it keeps the last location.
 */
package com.evsatro.global;

import com.evsatro.center.model.Tag;
import com.evsatro.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态：登录的骑手、token、推送主题、中心模式的标签、骑手当前位置等
 */
public enum GlobalVariables {

    INSTANCE;

    private User user;
    private String token;
    private String userTel;
    private String topics;
    /**
     * The list is final and getTags hands it out directly, so callers fill or change it in place.
     * logout clears it rather than replacing it, so earlier references see it emptied.
     */
    private final List<Tag> tags = new ArrayList<>();
    private double latitude;
    private double longitude;
    /**
     * 抢单按钮为滑动样式
     */
    private boolean grabSwipeButton;
    /**
     * 本次启动已经提示过进入中心模式
     */
    private boolean goToCenter;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isGrabSwipeButton() {
        return grabSwipeButton;
    }

    public void setGrabSwipeButton(boolean grabSwipeButton) {
        this.grabSwipeButton = grabSwipeButton;
    }

    public boolean isGoToCenter() {
        return goToCenter;
    }

    public void setGoToCenter(boolean goToCenter) {
        this.goToCenter = goToCenter;
    }

    /**
     * 退出登录：清除登录相关的内存状态
     */
    public void logout() {
        user = null;
        // A null token is what JSONCallBack.reLogin reads as already logged out.
        token = null;
        userTel = null;
        topics = null;
        tags.clear();
        grabSwipeButton = false;
        goToCenter = false;
    }
}
