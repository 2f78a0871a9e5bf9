package com.evsatro.campus.fragments;

/**
 * campus 订单详情的“配送路线”页：与 transit 订单详情的配送路线页相同
 */
public class DeliveryRouteFragment extends com.evsatro.transit.fragments.DeliveryRouteFragment {
}
