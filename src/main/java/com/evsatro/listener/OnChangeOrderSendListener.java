package com.evsatro.listener;

/**
 * 选定送达时间，time 为 日期 + 时间段
 */
public interface OnChangeOrderSendListener {
    void changeOrderSend(String time);
}
