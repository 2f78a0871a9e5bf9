package com.evsatro.transit.model;

/**
 * 中转站点
 */
public class Station {

    private String station_id;
    private String station_name;

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }
}
