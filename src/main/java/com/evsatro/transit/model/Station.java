package com.evsatro.transit.model;

/**
 * 中转站点：与 campus 的 Station 同样只有 station_id、station_name
 */
public class Station extends com.evsatro.campus.model.Station {
}
