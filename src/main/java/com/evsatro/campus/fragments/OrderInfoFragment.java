package com.evsatro.campus.fragments;

import com.evsatro.transit.fragments.OrderInfoTransFragment;

/**
 * campus 订单详情的“订单信息”页：与 transit 订单详情的订单信息页相同
 */
public class OrderInfoFragment extends OrderInfoTransFragment {
}
