package com.evsatro.campus.fragments;

/**
 * 校园订单详情的“配送路线”页：与中转订单的配送路线页相同
 */
public class DeliveryRouteFragment extends com.evsatro.transit.fragments.DeliveryRouteFragment {
}
