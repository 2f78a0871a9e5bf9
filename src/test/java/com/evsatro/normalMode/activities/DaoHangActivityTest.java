package com.evsatro.normalMode.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.evsatro.normalMode.OrdersTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DaoHangActivityTest extends OrdersTest {

    @Test
    public void rowNavigationMarksTheCustomerAndHandsOverToAMapApp() {
        openHome();
        waitForRow(page(4), "样例小区7栋707").findViewById(R.id.btn_navigate_end).performClick();
        DaoHangActivity map = start(DaoHangActivity.class, nextStarted(DaoHangActivity.class));
        assertEquals("导航去客户", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("样例小区7栋707", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        assertEquals(1, aMap.getMapScreenMarkers().size());
        assertEquals(39.921, aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.411, aMap.getCameraPosition().target.longitude, 1e-9);

        map.findViewById(R.id.btn_navigation).performClick();
        waitForToast("未找到可用的地图应用");
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        map.findViewById(R.id.btn_navigation).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:39.921,116.411?q=39.921,116.411(" + android.net.Uri.encode("样例小区7栋707") + ")", view.getDataString());
    }
}
