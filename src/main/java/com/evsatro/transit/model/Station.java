package com.evsatro.transit.model;

/**
 * 中转站点：与校园配送站点同样只有 station_id、station_name
 */
public class Station extends com.evsatro.campus.model.Station {
}
