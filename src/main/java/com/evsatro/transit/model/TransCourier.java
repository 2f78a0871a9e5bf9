/*
 * Holds a courier's name and order total as plain strings; order_total is text, so any counting or
 * summing needs parsing first.
 */
package com.evsatro.transit.model;

/**
 * 中转分拣的配送员
 */
public class TransCourier {

    private String courier_name;
    private String order_total;

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }
}
