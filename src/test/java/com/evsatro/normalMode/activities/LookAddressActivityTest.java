/*
 * Checks the address screen for order 5. It must show the pickup line and the customer line and
 * put two markers on the map. Tapping the pickup row must then move the camera to the pickup
 * point.
 */
package com.evsatro.normalMode.activities;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.evsatro.AppTest;
import com.evsatro.model.Order;
import com.example.runfastpeisong.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LookAddressActivityTest extends AppTest {

    @Test
    public void bothPointsAreMarkedAndTheAddressesMoveTheMap() {
        loginAs(TEL);
        // The server record goes through fastjson into the Order model, because the activity reads
        // an Order under the "order" extra.
        Order order = JSON.parseObject(server.order("5").toJSONString(), Order.class);
        LookAddressActivity look = start(LookAddressActivity.class, new Intent().putExtra("order", order));
        assertEquals("样例餐厅  样例路10号", ((TextView) look.findViewById(R.id.tv_get_address)).getText().toString());
        assertEquals("吴十  样例小区5栋505", ((TextView) look.findViewById(R.id.tv_customer_address)).getText().toString());
        AMap map = ((MapView) look.findViewById(R.id.map_view)).getMap();
        assertEquals(2, map.getMapScreenMarkers().size());
        // The starting target latitude is 39.922, not the pickup's 39.910. That difference is what
        // lets the later asserts show that the click moved the camera.
        assertEquals(39.922, map.getCameraPosition().target.latitude, 1e-9);
        look.findViewById(R.id.ll_get).performClick();
        assertEquals(39.910, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.400, map.getCameraPosition().target.longitude, 1e-9);
    }
}
