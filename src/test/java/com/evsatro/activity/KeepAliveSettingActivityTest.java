/*
 * Drives the keep-alive settings screen under a faked phone manufacturer. It checks that only that
 * maker's section is shown and that the rows open the matching system pages. The helper row finds
 * a row by its visible label, so the test taps what a user would tap. Each tap's started intent is
 * taken with nextStarted before the next tap.
 */
package com.evsatro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class KeepAliveSettingActivityTest extends AppTest {

    /** The row (the tappable parent) of the text, under the view. */
    private View row(View v, String text) {
        // Depth-first search that returns the parent of the first TextView whose whole text equals
        // the label, or null if nothing matches; a partial match does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        // The condition checks instanceof on each pass, so a plain View ends the search with no
        // children visited.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void phoneMakersSectionAndBatteryExemptionOpenTheSystemPages() {
        ShadowBuild.setManufacturer("Xiaomi");
        loginAs(TEL);
        // The screen is reached through the settings entry, so it is launched by the intent that
        // tap started, not by a hand-made one.
        start(SettingActivity.class).findViewById(R.id.ll_get_order_setting).performClick();
        KeepAliveSettingActivity keep = start(KeepAliveSettingActivity.class, nextStarted());
        View root = keep.getWindow().getDecorView();
        assertEquals(View.VISIBLE, keep.findViewById(R.id.ll_xiaomi).getVisibility());
        assertEquals(View.GONE, keep.findViewById(R.id.ll_huawei).getVisibility());

        row(root, "关闭电池优化").performClick();
        Intent battery = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + keep.getPackageName(), battery.getDataString());
        // Once the exemption is faked as granted, a second tap on the same row shows a toast
        // instead of asking the system again.
        shadowOf((PowerManager) keep.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(keep.getPackageName(), true);
        row(root, "关闭电池优化").performClick();
        waitForToast("已开启");

        // The search is limited to the maker's section, so a row with the same label elsewhere
        // cannot match.
        row(keep.findViewById(R.id.ll_xiaomi), "省电策略设为无限制").performClick();
        Intent miui = nextStarted();
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", miui.getComponent().getClassName());
        assertEquals(keep.getPackageName(), miui.getStringExtra("package_name"));
        assertEquals(keep.getString(R.string.app_name), miui.getStringExtra("package_label"));
    }
}
