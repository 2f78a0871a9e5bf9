package com.evsatro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evsatro.global.GlobalVariables;
import com.evsatro.model.User;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' base: the stand-in server runs once, its seed is reloaded before each test, and the
 * main looper is idled until what the app waits for (answers come on OkHttp's own threads) is there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String TEL = "13800000001";
    protected static final String PASSWORD = "123456";

    protected StandInServer server;

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        server = StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        server.reset();
        GlobalVariables.INSTANCE.logout();
        // The courier has let the app draw over other apps, so its screens don't ask for it at
        // random moments (AndPermission checks on its own threads).
        ShadowSettings.setCanDrawOverlays(true);
        // AndPermission asks through its bridge service; Robolectric binds it only when told.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(pkg + ".andpermission.bridge").setPackage(pkg),
                new ComponentName(pkg, BridgeService.class.getName()),
                Robolectric.setupService(BridgeService.class).onBind(null));
    }

    /**
     * Screens still open are closed, as the system would close them, and requests still under way
     * are cancelled: neither may act in the next test (the event bus and the app's globals live on).
     */
    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).close();
            } catch (RuntimeException e) {
                // a screen that fails to close leaves no more behind than before
            }
        }
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device's GPS reports this position now. */
    protected void fixAt(double lng, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Saves a login of the seeded courier the way LoginActivity does. */
    protected void loginAs(String tel) {
        String token = server.login(tel);
        String user = server.user(tel).toJSONString();
        SharedPreferenceUtil.putString("token", token);
        SharedPreferenceUtil.putString("user", user);
        GlobalVariables.INSTANCE.setToken(token);
        GlobalVariables.INSTANCE.setUser(JSON.parseObject(user, User.class));
        GlobalVariables.INSTANCE.setUserTel(tel);
        SharedPreferenceUtil.putString("state", GlobalVariables.INSTANCE.getUser().getState());
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return setup(type, intent).get();
    }

    /** Creates, starts and resumes the screen; it is closed after the test. */
    protected <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until every request the screens sent has been answered and handled. */
    protected void answered() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
