package com.evsatro.campus.fragments;

import com.evsatro.transit.fragments.OrderInfoTransFragment;

/**
 * 校园订单详情的“订单信息”页：与中转订单的订单信息页相同
 */
public class OrderInfoFragment extends OrderInfoTransFragment {
}
