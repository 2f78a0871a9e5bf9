package com.evsatro.normalMode;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.evsatro.global.GlobalVariables;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.normalMode.fragments.GroupListFragment;
import com.evsatro.normalMode.fragments.MyOrdersFragment;
import com.evsatro.normalMode.fragments.OpenOrdersFragment;
import com.evsatro.normalMode.fragments.OrdersFragment;
import com.example.runfastpeisong.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Base of the order-list tests: finds the screens' fragments and their laid-out order rows. */
public abstract class OrdersTest extends AppTest {

    /** The tab's badge ("" while hidden). */
    protected static String badge(SlidingTabLayout tabs, int tab) {
        MsgView msg = tabs.getMsgView(tab);
        return msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : "";
    }

    /** The next started screen of the type (others started before it are passed over). */
    protected Intent nextStarted(Class<?> type) {
        Intent next = nextStarted();
        while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        return next;
    }

    /** The first added fragment of the type under the activity, at any depth. */
    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity, type, f -> true);
    }

    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, Predicate<T> which) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null && which.test(type.cast(f))) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** The laid-out row whose customer address is the text (null while there is none). */
    protected View row(RecyclerView rv, String address) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView shown = rv.getChildAt(i).findViewById(R.id.tv_customer_address);
            if (shown != null && address.equals(shown.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a row button; the rows drop a second tap on a button id within a second (any test's). */
    protected void tap(View rowButton) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        rowButton.performClick();
    }

    protected View waitForRow(RecyclerView rv, String address) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = row(rv, address)) != null);
        return found[0];
    }

    protected void waitForNoRow(RecyclerView rv, String address) {
        waitFor(() -> row(rv, address) == null);
    }

    /**
     * The normal-mode home of the seeded courier, its permissions granted as the user grants them
     * and the app already let off battery optimisation (so the home opens no settings screen).
     */
    protected NormalModeActivity openOrders() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        loginAs(TEL);
        return start(NormalModeActivity.class);
    }

    /** The seeded courier's home, the device playing its sound resources. */
    protected ActivityController<NormalModeActivity> grabHome() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        loginAs(TEL);
        return setup(NormalModeActivity.class, null);
    }

    /** The home's open-grab list, once it is shown. */
    protected GroupListFragment grabList(FragmentActivity home) {
        GroupListFragment[] list = new GroupListFragment[1];
        waitFor(() -> (list[0] = fragment(home, GroupListFragment.class)) != null);
        return list[0];
    }

    /** The courier's fix, as the location service keeps it. */
    protected void fix(String lngLat) {
        GlobalVariables.INSTANCE.setLongitude(Double.parseDouble(lngLat.split(",")[0]));
        GlobalVariables.INSTANCE.setLatitude(Double.parseDouble(lngLat.split(",")[1]));
    }

    /** Shows the home's list of the given type (2 in open orders; 3, 4, 5 in my orders) and returns it. */
    protected RecyclerView orders(FragmentActivity home, int type) {
        home.findViewById(type > 2 ? R.id.ll_my_order : R.id.ll_open_order).performClick();
        Fragment[] host = new Fragment[1];
        waitFor(() -> (host[0] = type > 2 ? fragment(home, MyOrdersFragment.class)
                : fragment(home, OpenOrdersFragment.class)) != null);
        ((ViewPager) host[0].getView().findViewById(R.id.pager)).setCurrentItem(type > 2 ? type - 3 : 1, false);
        OrdersFragment[] list = new OrdersFragment[1];
        waitFor(() -> (list[0] = fragment(home, OrdersFragment.class,
                o -> o.getArguments().getInt("type") == type)) != null && list[0].isVisibleToUser());
        return list[0].getView().findViewById(R.id.recycler_view);
    }

    /** The shown alert with the message (the home may show others beside it). */
    protected AlertDialog alert(String message) {
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof AlertDialog && x.isShowing()
                && message.equals(String.valueOf(shadowOf(shown[0] = (AlertDialog) x).getMessage()))));
        return shown[0];
    }
}
