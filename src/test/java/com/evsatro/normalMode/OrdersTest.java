package com.evsatro.normalMode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.List;

/** Base of the order-list tests: finds the screens' fragments and their laid-out order rows. */
public abstract class OrdersTest extends AppTest {

    /** The first added fragment of the type under the activity, at any depth. */
    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity, type, f -> true);
    }

    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, java.util.function.Predicate<T> which) {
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
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_customer_address);
            if (t != null && address.equals(t.getText().toString())) {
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
        View[] r = new View[1];
        waitFor(() -> (r[0] = row(rv, address)) != null);
        return r[0];
    }

    protected void waitForNoRow(RecyclerView rv, String address) {
        waitFor(() -> row(rv, address) == null);
    }
}
