/*
 * Checks the navigation screen opened from a row in the home's order list of type 4. It uses the
 * `OrdersTest` helpers to open the home, find the row by its customer address and follow the
 * screen it starts. The screen must mark the target and centre the map on it. Without a stored
 * point, it must fall back to geocoding the pickup address or refuse customer navigation. Handing
 * over to a map app needs an activity that accepts `geo:` view intents.
 */
package com.evsatro.normalMode.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LocalGeocoder;
import com.evsatro.normalMode.OrdersTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DaoHangActivityTest extends OrdersTest {

    private NormalModeActivity home;

    @Test
    public void rowNavigationMarksTheCustomerAndHandsOverToAMapApp() {
        home = openOrders();
        // The end button navigates to the customer.
        waitForRow(orders(home, 4), "样例小区7栋707").findViewById(R.id.btn_navigate_end).performClick();
        // Other screens the home started earlier are passed over until the navigation screen's
        // intent appears.
        DaoHangActivity map = start(DaoHangActivity.class, nextStarted(DaoHangActivity.class));
        assertEquals("导航去客户", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("样例小区7栋707", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        assertEquals(1, aMap.getMapScreenMarkers().size());
        // The camera is centred on the customer point, compared within 1e-9 degrees.
        assertEquals(39.921, aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.411, aMap.getCameraPosition().target.longitude, 1e-9);

        map.findViewById(R.id.btn_navigation).performClick();
        // With no activity for `geo:` intents, navigation is refused with a toast.
        waitForToast("未找到可用的地图应用");
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registers an activity with a view/default filter on the `geo` scheme, so the same button
        // now resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        map.findViewById(R.id.btn_navigation).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI is `geo:lat,lng?q=lat,lng(label)`, with the address URI-encoded as the label.
        assertEquals("geo:39.921,116.411?q=39.921,116.411(" + Uri.encode("样例小区7栋707") + ")", view.getDataString());
    }

    @Test
    public void pickupWithoutAPointIsFoundByItsAddressAndACustomerWithoutOneRefused() {
        server.order("7").put("get_tag", "");
        // Blanks both stored points on order 7, the order shown in the row at this address.
        server.order("7").put("customer_tag", "");
        Address shop = new Address(Locale.CHINA);
        shop.setLocality("样例市");
        shop.setLatitude(39.95);
        shop.setLongitude(116.45);
        // The geocoder now returns a shop address at latitude 39.95, which the pickup fallback
        // must use.
        shadowOf(LocalGeocoder.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(shop));
        home = openOrders();
        View row = waitForRow(orders(home, 4), "样例小区7栋707");
        row.findViewById(R.id.btn_navigate_end).performClick();
        // Without a customer point there is no fallback; the screen refuses with a toast.
        waitForToast("没有送达坐标，没法导航");
        row.findViewById(R.id.btn_navigate_start).performClick();
        DaoHangActivity map = start(DaoHangActivity.class, nextStarted(DaoHangActivity.class));
        assertEquals("导航去商户", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // The pickup marker appears only after the asynchronous geocode, so the test waits for it.
        waitFor(() -> aMap.getMapScreenMarkers().size() == 1);
        assertEquals(39.95, aMap.getCameraPosition().target.latitude, 1e-9);
    }
}
