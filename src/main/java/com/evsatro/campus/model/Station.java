/*
 * Serializable pair of a station id and name. BatchSendOrderToStationActivity parses the station
 * list straight into it with fastjson, and MarkStationDialog builds it by hand from each JSON
 * entry. In both, the id goes into requests and the name is what the user sees.
 */
package com.evsatro.campus.model;

import java.io.Serializable;

/**
 * 站点（中转模式的站点，校园配送批量送至站点时也用它）
 */
public class Station implements Serializable {

    private String station_id;
    private String station_name;

    public Station() {
    }

    public Station(String station_id, String station_name) {
        this.station_id = station_id;
        this.station_name = station_name;
    }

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
