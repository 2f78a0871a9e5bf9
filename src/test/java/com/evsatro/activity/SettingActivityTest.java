package com.evsatro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import com.evsatro.AppTest;
import com.evsatro.util.SharedPreferenceUtil;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTest {

    @Test
    public void switchesAreKeptHandRefreshReachesTheServerAndLogoutEndsTheLogin() {
        loginAs(TEL);
        SettingActivity settings = start(SettingActivity.class);
        ((CompoundButton) settings.findViewById(R.id.switch_status)).setChecked(true);
        assertTrue(SharedPreferenceUtil.getBoolean("notification_sound"));
        assertTrue(((CompoundButton) start(SettingActivity.class).findViewById(R.id.switch_status)).isChecked());

        int before = server.courierByTel(TEL).getIntValue("hand_refresh_group_order");
        settings.findViewById(R.id.fl_switch_hand_refresh).performClick();
        waitForToast("修改成功");
        assertEquals(1 - before, server.courierByTel(TEL).getIntValue("hand_refresh_group_order"));
        assertEquals(before == 0, ((CompoundButton) settings.findViewById(R.id.switch_hand_refresh)).isChecked());

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPreferenceUtil.getString("token").isEmpty());
    }
}
