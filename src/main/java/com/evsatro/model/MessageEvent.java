/*
 * Event object posted through EventBus. action names the event, and each constructor fills one set
 * of extra fields. Fields that a constructor does not set stay null or 0, so a receiver must know
 * which fields its action carries.
 */
package com.evsatro.model;

import android.graphics.Bitmap;

/**
 * EventBus 消息：action 区分事件，其余字段是随事件带的数据
 */
public class MessageEvent {

    public String action;
    public String s1;
    public String s2;
    /**
     * Only the (action, int) constructor sets this; every other constructor leaves it at 0.
     */
    public int i;
    /**
     * A Bitmap is held by reference, so a large image stays in memory for as long as the event is
     * held.
     */
    public Bitmap bitmap;

    public MessageEvent(String action) {
        this.action = action;
    }

    public MessageEvent(String action, String s1) {
        this.action = action;
        this.s1 = s1;
    }

    public MessageEvent(String action, String s1, String s2) {
        this.action = action;
        this.s1 = s1;
        this.s2 = s2;
    }

    public MessageEvent(String action, int i) {
        this.action = action;
        this.i = i;
    }

    public MessageEvent(String action, String s1, Bitmap bitmap) {
        this.action = action;
        this.s1 = s1;
        this.bitmap = bitmap;
    }
}
