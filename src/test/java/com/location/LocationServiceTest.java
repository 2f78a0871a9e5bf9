/*
 * Tests LocationService: it keeps the position in GlobalVariables for the lists, stops itself when
 * position upload is turned off or the home is closed, and leaves the last position alone when no
 * fix comes. startedByTheHome runs the service from the intent the home recorded. Every service
 * built here goes into services, so destroyServices stops it after each test.
 */
package com.location;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evsatro.global.GlobalVariables;
import com.evsatro.model.Groups;
import com.evsatro.normalMode.OrdersTest;
import com.evsatro.normalMode.activities.GroupActivity;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.example.runfastpeisong.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.evsatro.jpush.PushMessageReceiverTest.extras;
import static com.evsatro.jpush.PushMessageReceiverTest.push;
import static com.evsatro.normalMode.activities.NormalModeActivityTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends OrdersTest {

    private final List<ServiceController<LocationService>> services = new ArrayList<>();

    /** The services started here stop locating before the next test. */
    @After
    public void destroyServices() {
        for (ServiceController<LocationService> service : services) {
            service.destroy();
        }
    }

    /** Runs the service the open home started 5 s after it read the courier. */
    private LocationService startedByTheHome() {
        // The home starts the service after a delay; idling 5 seconds of main-looper time lets
        // that happen, and startedService then returns the recorded intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent intent = startedService(LocationService.class);
        assertTrue(intent != null);
        // Robolectric doesn't run a started service by itself, so it is built, created and started
        // here from the recorded intent.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    @Test
    public void positionIsKeptForTheListsUntilUploadIsTurnedOff() {
        // Zeroing the kept position first makes the wait below pass only on a value the service
        // wrote.
        GlobalVariables.INSTANCE.setLatitude(0);
        GlobalVariables.INSTANCE.setLongitude(0);
        loginAs(TEL);
        // Longitude comes first, then latitude; 39.910 is the latitude waited for below.
        fixAt(116.400, 39.910);
        start(NormalModeActivity.class);
        LocationService service = startedByTheHome();
        waitFor(() -> GlobalVariables.INSTANCE.getLatitude() == 39.910);
        // the group's list measures from the kept position: the courier is at the merchant
        Groups group = new Groups();
        group.setGroup_id("1");
        group.setGroup_name("样例一组");
        RecyclerView rv = start(GroupActivity.class, new Intent().putExtra("group", group)).findViewById(R.id.recycler_view);
        assertEquals("0.0", ((TextView) waitForRow(rv, "样例小区1栋101").findViewById(R.id.tv_get_distance)).getText().toString());

        // Upload is turned off on the server, and the push with C19 makes the app reload the
        // courier, as the wait below shows.
        server.courierByTel(TEL).put("courier_position_upload", "-1");
        push("账户变更", "内容", extras("C19"));
        waitFor(() -> "-1".equals(GlobalVariables.INSTANCE.getUser().getCourier_position_upload()));
        // The service doesn't stop at once, only after 5 more seconds of main-looper time.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closingTheHomeStopsTheService() {
        loginAs(TEL);
        ActivityController<NormalModeActivity> home = setup(NormalModeActivity.class, null);
        LocationService service = startedByTheHome();
        // Pause, stop and destroy close the home as the system would, and the service must then
        // stop itself.
        home.pause().stop().destroy();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noFixKeepsTheLastPosition() {
        GlobalVariables.INSTANCE.setLatitude(39.910);
        GlobalVariables.INSTANCE.setLongitude(116.400);
        // Built with no intent and with no fix set up, so the service has no new position to keep.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        services.add(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Delta 0 means the position must be exactly the one set before, not merely close to it.
        assertEquals(39.910, GlobalVariables.INSTANCE.getLatitude(), 0);
        assertEquals(116.400, GlobalVariables.INSTANCE.getLongitude(), 0);
    }
}
